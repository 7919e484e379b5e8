/*
 * Shows the program info screen: an HTML text from InfoFrogramString rendered in a WebView, a
 * button that opens the phone dialer with a fixed number, and two social network buttons. Each
 * social button writes a name and an address into the activity-scoped ViewModelEtalon and then
 * navigates to socialNetworkFragment, so both fields are set before that screen opens. All views
 * are looked up in onViewCreated, after onCreateView has inflated the layout.
 */
package by.melvono.etalonline.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import by.melvono.etalonline.R;
import by.melvono.etalonline.ViewModelEtalon;

import java.util.Objects;

public class InfoProgramFragment extends Fragment  {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info_program, container, false);
    }

    private ViewModelEtalon viewModel;
    WebView infoView;
    Button btn;
    ImageView instagram, facebook;
    private NavController navController;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, so every fragment of that activity gets the
        // same instance; requireNonNull throws if the fragment has no activity at this point.
        viewModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(ViewModelEtalon.class);
        navController = Navigation.findNavController(getActivity(), R.id.navigation_fragment);
        infoView = getActivity().findViewById(R.id.finfo_webView);

        String text = new InfoFrogramString().returnText();
        // Network loads are blocked, so only the embedded HTML string is shown and any remote
        // resource it refers to does not load.
        infoView.getSettings().setBlockNetworkLoads(true);
        infoView.setWebViewClient(new WebViewClient());
        infoView.setWebChromeClient(new WebChromeClient());
        int flags = Base64.NO_PADDING;
        // Base64 stops characters such as '#' and '%' in the HTML from being read as URL syntax by
        // loadData; getBytes uses the platform default charset.
        String encodedHtml = Base64.encodeToString(text.getBytes(), flags);
        infoView.loadData(encodedHtml, "text/html" , "base64");

        btn = getActivity().findViewById(R.id.finfo_btn);
        instagram = getActivity().findViewById(R.id.finfo_instagram);
        facebook = getActivity().findViewById(R.id.finfo_facebook);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + "10005550100"));
                startActivity(intent);
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and address are stored before navigate, so they are already in the shared
                // view model when the destination is created.
                viewModel.socialNetworkName = getString(R.string.instagram);
                viewModel.socialNetworkAddress = getString(R.string.instagram_address);
                navController.navigate(R.id.socialNetworkFragment);
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.socialNetworkName = getString(R.string.facebook);
                viewModel.socialNetworkAddress = getString(R.string.facebook_address);
                navController.navigate(R.id.socialNetworkFragment);
            }
        });

    }

}
