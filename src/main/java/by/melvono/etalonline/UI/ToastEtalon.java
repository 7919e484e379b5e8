package by.melvono.etalonline.UI;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's one way to show a short message; a short toast unless a duration is given.
 */
public class ToastEtalon {

    private Toast toast;

    /**
     * The toast is built here and shown only by show(); each message needs a new instance.
     */
    public ToastEtalon(Context context, String text) {
        this(context, text, Toast.LENGTH_SHORT);
    }

    public ToastEtalon(Context context, String text, int duration) {
        toast = Toast.makeText(context, text, duration);
    }

    public void show() {
        toast.show();
    }
}
