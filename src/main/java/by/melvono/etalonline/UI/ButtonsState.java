/*
 * Visibility states for buttons: none, or exactly one.
 */
package by.melvono.etalonline.UI;

enum ButtonsState {GONE, ONE_BUTTON_VISIBLE}
