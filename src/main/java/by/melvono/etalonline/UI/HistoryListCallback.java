/*
 * Taps from history list rows, reported as indices into the adapter's list.
 */
package by.melvono.etalonline.UI;

public interface HistoryListCallback {

    void onExpandButtonClick(int arrayIndex);
    void downloadDocument(int arrayIndex);
}
