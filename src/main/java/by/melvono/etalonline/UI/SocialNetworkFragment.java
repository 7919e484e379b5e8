package by.melvono.etalonline.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.util.Objects;

/**
 * Shows the social network page chosen on the info screen or in the drawer; MainActivity titles
 * the screen with its name.
 */
public class SocialNetworkFragment extends Fragment {

    private ViewModelEtalon viewModel;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_network, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws at once if the fragment has no activity.
        viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ViewModelEtalon.class);
        // Found through the activity, so the id must be unique in its whole layout.
        webView = getActivity().findViewById(R.id.fsn_webView);
        // The social pages need scripts, and their links must stay in this view instead of
        // leaving the app for a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The address is read once, when the view is made. A later change in the view model does
        // not reload the page.
        webView.loadUrl(viewModel.socialNetworkAddress);
    }
}
