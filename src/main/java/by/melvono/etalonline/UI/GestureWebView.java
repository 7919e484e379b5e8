/*
 * A WebView that turns edge taps and horizontal flings into page-by-page scrolling, hides the
 * search keyboard on touch, and sends link clicks to the app's view model instead of letting the
 * page navigate. Every constructor runs init, which installs a GestureDetector fed from
 * onTouchEvent. It also installs a WebViewClient whose shouldOverrideUrlLoading splits links into
 * three kinds: anchors inside the shown act, links to other acts marked "RN", and info links
 * marked "linkto". setViewModel and setSearchLayout must be called before a page finishes loading
 * or a link is tapped, since those callbacks read both fields directly.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.navigation.NavController;

import by.melvono.etalonline.ViewModelEtalon;

public class GestureWebView extends WebView implements GestureDetector.OnGestureListener  {

    private Context context;

    private RelativeLayout searchLayout;
    private ViewModelEtalon viewModel;

    private ContentDocumentFragment cdFragment;

    private NavController navController;

    /**
     * Width of each edge tap zone, as a percent of the view width.
     */
    public static final int TAPPING_AREA_PERCENT = 2;

    /**
     * Fling thresholds: distances in pixels and velocities in pixels per second, compared in
     * onFling against absolute values.
     */
    public static final float DISTANCE_X_TRESHOLD = 30;
    public static final float DISTANCE_Y_TRESHOLD = 50;
    public static final float VELOCITY_X_TRESHOLD = 200;
    public static final float VELOCITY_Y_TRESHOLD = 500;

    private GestureDetector mDetector;

    /**
     * Moves down exactly one view height; e.g. at scrollY 1600 with height 800 it goes to 2400.
     */
    public void nextPage() {
        int y = getScrollY() + getHeight();
        setScrollY(y);
    }

    /**
     * Mirror of nextPage, moving one view height up.
     */
    public void prevPage() {
        int y = getScrollY() - getHeight();
        setScrollY(y);
    }

    /**
     * Passes the string straight to loadUrl; nothing here resolves it against the current page.
     */
    public void scrollTo(String relativPosition) {
        loadUrl(relativPosition);
    }

    private void init(Context context) {
        this.context = context;

        this.mDetector = new GestureDetector(context, this);

        this.setWebChromeClient(new WebChromeClient() {});

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Clear search highlighting when the search panel is hidden
                if (searchLayout.getVisibility() != View.VISIBLE) {
                    view.findAllAsync("");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A URL containing the shown act's registration number, in any case, is treated as
                // a jump within the same act; docToShowLive must hold a document by then.
                if (url.toLowerCase().contains(viewModel.docToShowLive.getValue().getRegNum().toLowerCase())) {

                    int anchorStart = url.indexOf('#');

                    // Only a '#' after position 0 counts. Without one nothing is loaded, yet true
                    // is still returned below, so the tap does nothing.
                    if (anchorStart > 0) {
                        String placeInDoc = url.substring(anchorStart);
                        // Anchor normalisation, e.g. "#Point=3" becomes "#point_3".
                        String requestDocInDoc = placeInDoc.replace("&", "").replace("=", "_").toLowerCase();

                        // The base link comes from the static docToShow on
                        // ContentDocumentFragment, not from the view model's live value.
                        view.loadUrl(ContentDocumentFragment.docToShow.getDocLink() + requestDocInDoc);
                    }
                }
                else {
                    // A link to neither another act nor an info list is an ordinary page, which
                    // the WebView opens itself.
                    if (!url.contains("RN") && !url.contains("linkto")) return false;

                    if (!url.contains("linkto")) {

                        // Skips "RN" and the one character after it, then keeps the rest, anchor
                        // included, until the split below.
                        String regNum = url.substring(url.indexOf("RN")+3);
                        String placeInDoc = "";

                        if (regNum.contains("#")) {
                            int i = regNum.indexOf("#");
                            placeInDoc = regNum.substring(i);
                            placeInDoc = placeInDoc.replace("&", "").replace("=", "_").toLowerCase();
                            regNum = regNum.substring(0, i);

                            // e.g. "#ArticleInText=2" becomes "#articleintext_2" and then
                            // "#article_2".
                            placeInDoc = placeInDoc.replace("articleintext", "article");

                            // Kept in the view model. The other branch resets it to empty, so an
                            // anchor from an earlier link is not carried over.
                            viewModel.placeInDoc = placeInDoc;
                        }
                        else {
                            viewModel.placeInDoc = "";
                        }

                        // The downloading flag is raised before the request for the other act is
                        // started.
                        viewModel.documentTextIsDownloading.setValue(true);
                        viewModel.seeDocLink(regNum);
                    }
                    else {
                        // Skips "linkto" and the one character after it, and passes the rest to
                        // goInfoLink.
                        String infoLink = url.substring(url.indexOf("linkto")+7);

                        viewModel.goInfoLink(infoLink);
                    }
                }

                // Returning true means the WebView does not follow the link itself; every
                // navigation to an act goes through this code.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }
        });
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setDisplayZoomControls(false);
        this.getSettings().setSupportZoom(true);

        this.getSettings().setJavaScriptEnabled(true);
        this.setVerticalScrollBarEnabled(true);
        this.getSettings().setAllowFileAccess(true);
    }


    public GestureWebView(Context context) {
        super(context);
        init(context);
    }

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GestureWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // cdFragment is optional; without it, touches go straight to gesture handling.
        if (cdFragment != null) {

            if (cdFragment.searchLayout.getVisibility() == View.VISIBLE) {

                cdFragment.hideKeyboard();
            }
        }

        // The detector reports consumption only when a listener returns true, which in this class
        // happens only in onFling for a qualifying horizontal swipe. Every other event reaches the
        // WebView's own scrolling and link handling.
        if (mDetector.onTouchEvent(event))
        {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false leaves the down event to the WebView, so normal scrolling and link taps
        // keep working.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        int left = this.getLeft();
        int right = this.getRight();
        // E.g. left 0 and right 1080 give tapSize 21 by integer division, so taps at x ≤ 21 go
        // back a page and taps at x ≥ 1059 go forward.
        int tapSize = ((right - left)* TAPPING_AREA_PERCENT) / 100;
        int eventX = (int)motionEvent.getX();

        if (eventX <= left + tapSize)
        {
            prevPage();
        }
        if (eventX >= right - tapSize)
        {
            nextPage();
        }
        // False lets the WebView still treat the tap as a normal click, such as on a link.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {

        if (cdFragment != null) {

            if (cdFragment.searchLayout.getVisibility() == View.VISIBLE) {

                cdFragment.hideKeyboard();
            }
        }

        // False keeps the WebView's own scrolling for the same gesture.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float vX, float vY) {
        // GestureDetector can pass a null start event; such a fling is ignored.
        if (startEvent == null || endEvent == null) {
            return false;
        }

        float absVX = Math.abs(vX);
        float dX = startEvent.getX() - endEvent.getX();
        float dY = startEvent.getY() - endEvent.getY();
        float absDX = Math.abs(dX);
        float absDY = Math.abs(dY);

        // Both distances below their thresholds means the move is too short to count as a swipe.
        if (absDX < DISTANCE_X_TRESHOLD && absDY < DISTANCE_Y_TRESHOLD) {
            return false;
        }

        // E.g. dX 120, dY 40, vX -900: the move is mostly horizontal and |vX| ≥ 200, and dX ≥ 0
        // means the finger moved left, so nextPage runs.
        if (absDX >= absDY && absVX >= VELOCITY_X_TRESHOLD) {

            if (dX >= 0) {
                // right to left swipe
                nextPage();
            }
            if (dX < 0) {
                // left to right swipe
                prevPage();
            }
            // True marks the fling as consumed, so the WebView does not also act on it.
            return true;
        }
        return false;
    }

    public void setViewModel(ViewModelEtalon vm) {
        viewModel = vm;
    }

    public void setContentDocumentFragment(ContentDocumentFragment cdfragment) {
        cdFragment = cdfragment;
    }

    /**
     * onPageFinished reads this layout on every load.
     */
    public void setSearchLayout(RelativeLayout slayout) {
        searchLayout = slayout;
    }

    public void setNavController(NavController navController) {
        this.navController = navController;
    }
}
