/*
 * Shows the registration web page in a WebViewRegistration and loads it each time the fragment's
 * view is created.
 */
package by.melvono.etalonline.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import by.melvono.etalonline.R;

public class RegistrationFragment extends Fragment {
    private WebViewRegistration webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = getActivity().findViewById(R.id.rf_webView);
        // Loaded in onViewCreated, so a recreated view starts the page from the beginning.
        webView.loadUrl("https://portal.example/registration/");
    }
}
