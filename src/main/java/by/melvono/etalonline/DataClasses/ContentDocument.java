package by.melvono.etalonline.DataClasses;

/**
 * One heading of a document's table of contents: its text and the anchor it points to in the
 * document. Stored as JSON through ContentDocumentConverter, so the field names are the JSON keys.
 */
public class ContentDocument {
    private String title;
    private String link;

    /**
     * Gson rebuilds stored entries without calling this constructor, since the class has no
     * no-argument one.
     */
    public ContentDocument(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
