/*
 * Marker interface with no members, for types shown in history.
 */
package by.melvono.etalonline.UI;

public interface DisplayableInHistory {
}
