/*
 * Receives the adapter position of a tapped row in the kodeks list.
 */
package by.melvono.etalonline.UI;

public interface KodeksListCallback {

    void onKodeksClick(int position);

}
