/*
 * Keeps a date field in DD-MM-YYYY form while the user types. It clamps day and month once five
 * characters exist, clamps the year at ten, inserts dashes as the text grows and forces dashes at
 * positions 2 and 5. Each change to the Editable re-enters afterTextChanged, so every pass must
 * leave already-corrected text unchanged.
 */
package by.melvono.etalonline.UI;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;

import java.util.Date;

public class AdvancedSearchDateWatcher implements TextWatcher {
    /**
     * Length after the previous pass, used to tell typing from deleting.
     */
    int lengthBefore = 0;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //this is to remove characters you can not enter in date field
        int currentYear = Integer.valueOf((String) DateFormat.format("yyyy", new Date()));
        if (s.length() == 5) {
            // A dash in a digit slot counts as 0, so in "3--04" the day parses as 30.
            int currentDateTwoSigns = Integer.valueOf((String.valueOf(s.charAt(0)) + String.valueOf(s.charAt(1))).replace("-", "0"));
            int currentMonthTwoSigns = Integer.valueOf((String.valueOf(s.charAt(3)) + String.valueOf(s.charAt(4))).replace("-", "0"));
            if (currentMonthTwoSigns > 12) {
                s.replace(3, 5, "12");
            }
            if (currentMonthTwoSigns < 1) {
                s.replace(3, 5, "01");
            }
            // Day limits test the month as typed, before the clamp above; "35-04" becomes "30-04",
            // and "30-02" becomes "28-02".
            if (currentDateTwoSigns > 31 && (currentMonthTwoSigns == 1 || currentMonthTwoSigns == 3 || currentMonthTwoSigns == 5 || currentMonthTwoSigns == 7 || currentMonthTwoSigns == 8 || currentMonthTwoSigns == 10 || currentMonthTwoSigns == 12)) {
                s.replace(0, 2, "31");
            }
            if (currentDateTwoSigns > 30 && (currentMonthTwoSigns == 4 || currentMonthTwoSigns == 6 || currentMonthTwoSigns == 9 || currentMonthTwoSigns == 11)) {
                s.replace(0, 2, "30");
            }
            if (currentDateTwoSigns > 28 && (currentMonthTwoSigns == 2)) {
                s.replace(0, 2, "28");
            }

            if (currentDateTwoSigns < 1) {
                s.replace(0, 2, "01");
            }

        }

        if (s.length() > 10) {
            // Input past the tenth character is dropped, so a complete date stays as it was.
            s.delete(10, s.length());
        }
        if (s.length() == 10) {
            int currentYearFourSigns = Integer.valueOf((String.valueOf(s.charAt(6)) + String.valueOf(s.charAt(7)) + String.valueOf(s.charAt(8)) + String.valueOf(s.charAt(9))).replace("-", "0"));
            if (currentYearFourSigns > currentYear) {
                s.replace(6, 10, String.valueOf(currentYear));
            }
            if (currentYearFourSigns < 1950) {
                s.replace(6, 10, "1950");
            }
        }
        // A dash is only appended when the text grew, so backspacing over a dash is not undone;
        // typing "1" then "2" yields "12-".
        if (lengthBefore < s.length()) {
            if (s.length() == 2 || s.length() == 5) {
                s.append('-');
            }
        }
        // A non-dash at index 2 is overwritten with a dash and the rest is dropped: pasted "1234"
        // becomes "12-", which the next pass leaves alone.
        if (s.length() > 3) {
            if (s.charAt(2) != '-') {
                s.replace(2, 3, "-");
                s.delete(3, s.length());
            }
        }

        if (s.length() > 6) {
            if (s.charAt(5) != '-') {
                s.replace(5, 6, "-");
                s.delete(6, s.length());
            }
        }
        lengthBefore = (s.length());
    }
}
