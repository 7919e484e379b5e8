/*
 * Holds one act's HTML text together with its registration and revision numbers, and reshapes that
 * text for display. createTableOfContents and enableInfoLinks each parse docText with Jsoup, edit
 * the tree and write the serialized tree back to docText. docText must therefore be set first
 * through setDocText, and each call works on the result of earlier ones. addRevisions fills the
 * revision list from a separate HTML fragment. The constructor and both number setters keep regRev
 * in step with regNum and revNum.
 */
package by.melvono.etalonline.DataClasses;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DocToShow {
    private String regNum;
    private String revNum;
    private String docText;
    private String docLink;
    private String title;
    private String actDescr;
    /**
     * Combined key derived by updateRegRev; it is public, so a direct write is overwritten by the
     * next setRegNum or setRevNum.
     */
    public String regRev;
    private ArrayList<ContentDocument> contentHeaders = null;
    private ArrayList<RevisionDocument> revisions = null;

    public DocToShow(String docLink) {
        this.docLink = docLink;
    }

    public DocToShow(String regNum, String revNum, String docLink, String title, String actDescr) {
        this.regNum = regNum;
        this.revNum = revNum;
        this.docLink = docLink;
        this.updateRegRev();
        this.title = title;
        this.actDescr = actDescr;
    }

    /**
     * Gives regNum_revNum, so 123 and 4 give 123_4, or regNum alone when revNum is null; a null
     * regNum with revNum 4 gives null_4 through string concatenation.
     */
    private void updateRegRev() {
        if (this.revNum == null) {
            this.regRev = this.regNum;
        } else {
            this.regRev = this.regNum + "_" + this.revNum;
        }
    }

    /**
     * Walks the selected paragraphs in document order, and the parent tracking depends on that
     * order. An article paragraph with id A5 sets parent to article_a5 and gets id article_a5, and
     * a following point with id P1 gets class article_a5point and id article_a5point_p1. A point
     * seen before any article gets id point_p1. Only non-point entries go into contentHeaders,
     * which is replaced by a new list on each call.
     */
    public void createTableOfContents() {
        Document doc = Jsoup.parse(this.docText);

        Elements content_items = doc.select("p.zagrazdel, p.chapter, p.article, p.point, " +
                "p.articlect, p.articleintext");
        if (content_items != null) {
            this.contentHeaders = new ArrayList<ContentDocument>();

            int con_len = content_items.size();
            if (con_len > 0) {
                String parent = "";
                for (int i = 0; i < con_len; i++) {
                    Element el = content_items.get(i);
                    String currentText = el.text();
                    String currentID = el.attr("id");
                    String currentClass = el.className();

                    // These checks compare the whole class attribute, so a paragraph with several
                    // classes keeps that full string as its id prefix.
                    if (currentClass.equals("articlect")
                            || currentClass.equals("articleintext")
                            || currentClass.equals("article")) {
                        parent = "article_" + currentID.toLowerCase();
                        currentClass = "article";
                    }
                    if (currentClass.equals("point")) {
                        currentClass = parent + "point";
                    }


                    el.attr("id",currentClass + "_" + currentID.toLowerCase());

                    // For ids containing a slash, the header text is the element's inner HTML, so
                    // markup inside such headings is kept.
                    if (currentID.contains("/")) {
                        currentText = el.html();
                    }

                    if (!currentClass.contains("point")) { // не учитываем в оглавлении пункты
                        this.contentHeaders.add(new ContentDocument(currentText, currentClass + "_" + currentID.toLowerCase()));
                    }
                }
            }
        }

        Elements doc_links = doc.select("a");
        if (doc_links != null) {
            int con_len = doc_links.size();
            if (con_len > 0) {
                for (int i = 0; i < con_len; i++) {
                    Element la = doc_links.get(i);
                    String href = la.attr("href");

                    // Only in-page links are rewritten, for example #&Chapter=3 becomes
                    // #chapter_3. The split on ampersand then drops any further parameters, so
                    // #&Article=5&Point=2 ends as #article_5. A fragment with none of the four
                    // keys, such as #&Foo=1, is cut down to a bare #.
                    if (href.length() > 0 && href.charAt(0) == '#') {
                        if (href.contains("ArticleInText")) href = href.replace("#&ArticleInText=", "#article_");
                        if (href.contains("Article")) href = href.replace("#&Article=", "#article_");

                        if (href.contains("Razdel")) href = href.replace("#&Razdel=", "#zagrazdel_");
                        if (href.contains("Chapter")) href = href.replace("#&Chapter=", "#chapter_");
                        String[] lsplit = href.split("&");
                        if (lsplit != null && lsplit.length > 0) {
                            href = lsplit[0];
                        }

                        la.attr("href", href);
                    }
                }
            }
        }
        // Jsoup wraps parsed input in html, head and body, so the stored text becomes that whole
        // document.
        this.docText = doc.html();
    }

    public String getDocText() { return docText; }

    public void addRevisions(String revisionsHtml) {
        // Input shorter than ten characters returns early and leaves revisions as it was;
        // revisionsHtml must not be null, because its length is read before the try. Past this
        // check the list is replaced, so a fragment with no li elements yields an empty list.
        if (revisionsHtml.length() < 10) return;
        try {
            this.revisions = new ArrayList<RevisionDocument>();
            Document revisionsDoc = Jsoup.parse(revisionsHtml);

            Elements docRevisions = revisionsDoc.getElementsByTag("li");

            if (docRevisions.size() > 0) {

                for (int i = 0; i < docRevisions.size(); i++) {
                    // Errors are caught per entry, so a failing li is printed and skipped while
                    // the rest are still read.
                    try {
                        Element rev = docRevisions.get(i);
                        String id = rev.attr("id");
                        String val = rev.attr("val");
                        String rn = rev.attr("rn");
                        String state = rev.attr("state");
                        String edition = rev.text();

                        // An entry with no attributes and no text is skipped.
                        if(id != null && (!id.isEmpty() || !val.isEmpty() || !rn.isEmpty() || !state.isEmpty() || !edition.isEmpty())) {
                            RevisionDocument rd = new RevisionDocument(id, val, rn, state, edition);
                            this.revisions.add(rd);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Anchors whose whole class attribute equals dopinfo, in any case, get an href built from
     * their id, so id n12 gives linkto=n12; all other anchors are left unchanged.
     */
    public void enableInfoLinks() {
        Document doc = Jsoup.parse(this.docText);

        Elements doc_links = doc.select("a");
        if (doc_links != null) {
            int con_len = doc_links.size();
            if (con_len > 0) {
                for (int i = 0; i < con_len; i++) {
                    Element la = doc_links.get(i);
                    String classA = la.attr("class");
                    if (classA.equalsIgnoreCase("dopinfo")) {
                        String id = la.attr("id");
                        la.attr("href", "linkto=" + id);
                    }
                }
            }
        }
        this.docText = doc.html();
    }

    public String getDocLink() {
        return docLink;
    }
    public void setDocLink(String newValue) { this.docLink = newValue; }

    public ArrayList<RevisionDocument> getRevisions() {
        return revisions;
    }
    public void setDocText(String newValue) { this.docText = newValue;}

    public ArrayList<ContentDocument> getContentHeaders() {
        return contentHeaders;
    }

    public void setContentHeaders(ArrayList<ContentDocument> contentHeaders) {
        this.contentHeaders = contentHeaders;
    }

    public void setRevisions(ArrayList<RevisionDocument> revisions) {
        this.revisions = revisions;
    }

    public String getRegNum() {
        return regNum;
    }

    /**
     * Setting either number recomputes regRev.
     */
    public void setRegNum(String regNum) {
        this.regNum = regNum;
        updateRegRev();
    }

    public String getRevNum() {
        return revNum;
    }

    public void setRevNum(String revNum) {
        this.revNum = revNum;
        updateRegRev();
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getRegRev() { return regRev; }

    public String getActDescr() {
        return actDescr;
    }

    public void setActDescr(String actDescr) {
        this.actDescr = actDescr;
    }

    @Override
    public String toString() {
        return "DocToShow{" +
                "regRev='" + regRev + '\'' +
                ", docLink='" + docLink + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
