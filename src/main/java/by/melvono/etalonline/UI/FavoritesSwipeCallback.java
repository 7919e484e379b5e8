/*
 * Lets the swipe controller report a row's delete tap and changes in swipe state.
 */
package by.melvono.etalonline.UI;

public interface FavoritesSwipeCallback {

    void onDeleteClicked(int position);
    void showSwipeMode(boolean isSwipe);

}
