/*
 * Splits the text of a multi-value search field into tokens separated by semicolons and appends
 * ";\n" after each chosen suggestion. Android calls findTokenStart and findTokenEnd to find the
 * token around the cursor, then terminateToken to close the replacement text.
 */
package by.melvono.etalonline.UI;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class AdvancedSearchTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ';') {
            i--;
        }
        while (i < cursor && text.charAt(i) == '\n') {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ';') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        // Trailing newlines are ignored when checking for ';', so "x;\n" is returned unchanged
        // rather than getting a second terminator.
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == '\n') {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == ';') {
            return text;
        } else {
            if (text instanceof Spanned) {
                // Copying spans from the original keeps any styling on the suggestion after ";\n"
                // is added.
                SpannableString sp = new SpannableString(text + ";\n");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);

                return sp;
            } else {
                return text + ";\n";
            }
        }
    }
}
