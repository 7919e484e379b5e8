package by.melvono.etalonline.UI;

/**
 * The date row of the history list; expanded tells whether its documents are shown.
 */
public class HistoryDocTitle implements DisplayableInHistory {

    private String title;
    /**
     * The only field that changes after construction: a title row keeps its text, and only its
     * shown or hidden state changes.
     */
    private boolean expanded;

    public HistoryDocTitle(String title, boolean expanded) {
        this.title = title;
        this.expanded = expanded;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
