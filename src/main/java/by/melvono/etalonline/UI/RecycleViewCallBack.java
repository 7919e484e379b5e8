/*
 * Lets a list adapter report row actions to its host, each identified by adapter position.
 */
package by.melvono.etalonline.UI;

public interface RecycleViewCallBack {

    void onCheckBoxClick(int position, boolean checkedState);
    void showDocumentContent(int position);
    void updateDocument(int position);
    void onLongItemClick(int position);

}
