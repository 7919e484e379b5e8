package by.melvono.etalonline.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the registration page: the form needs scripts, and its pages must open here rather
 * than in a browser, or the user leaves the app in the middle of registering.
 */
public class WebViewRegistration extends WebView {

    public WebViewRegistration(Context context) {
        super(context);
        init();
    }

    /**
     * The constructor used when the view is inflated from a layout. Both constructors must call
     * init, or the page loses its settings.
     */
    public WebViewRegistration(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
