/*
 * Multi-value autocomplete field that changes how the Back key behaves while its suggestion popup
 * is open. The context passed to any constructor is kept so the input method service can be
 * reached later.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.MultiAutoCompleteTextView;

public class EtalonAutocompleteTextView extends MultiAutoCompleteTextView {
    Context context;

    public EtalonAutocompleteTextView(Context context) {
        super(context);
        this.context = context;
    }

    public EtalonAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EtalonAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // When Back arrives before the keyboard handles it and suggestions are showing, the soft
        // keyboard is hidden and the event is consumed by returning true. Otherwise normal
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.findFocus().getWindowToken(), 0);
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
