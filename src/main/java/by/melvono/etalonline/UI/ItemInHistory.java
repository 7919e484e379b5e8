/*
 * Wraps a history entry for list display, together with a visibility flag and a type string that
 * is fixed once in the constructor.
 */
package by.melvono.etalonline.UI;

import by.melvono.etalonline.Database.DocInHistory;

public class ItemInHistory  {

    private DisplayableInHistory item;
    private String type;
    private boolean visible;

    /**
     * Any DocInHistory gets type "item"; every other value, including null, gets "title".
     */
    public ItemInHistory(DisplayableInHistory item, boolean visible) {
        this.item = item;
        this.visible = visible;
        if (item instanceof DocInHistory) {
            this.type = "item";
        } else {
            this.type = "title";
        }
    }


    public DisplayableInHistory getItem() {
        return item;
    }

    public String getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
