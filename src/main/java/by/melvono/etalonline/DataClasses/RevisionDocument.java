/*
 * Value holder for one revision entry. DocToShow.addRevisions builds each one from an li element,
 * passing its id, val, rn and state attributes and its text as edition.
 */
package by.melvono.etalonline.DataClasses;

public class RevisionDocument {
    private String id;
    private String value;
    private String rn;
    private String state;
    private String edition;

    public RevisionDocument(String id, String value, String rn, String state, String edition) {
        this.id = id;
        this.value = value;
        this.rn = rn;
        this.state = state;
        this.edition = edition;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getRn() {
        return rn;
    }

    public String getState() {
        return state;
    }

    public String getEdition() {
        return edition;
    }

    /**
     * The output ends with a newline, so printing a list of revisions puts each entry on its own
     * line.
     */
    @Override
    public String toString() {
        return "RevisionDocument{" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                ", rn='" + rn + '\'' +
                ", state='" + state + '\'' +
                ", edition='" + edition + '\'' +
                '}' + "\n";
    }
}
