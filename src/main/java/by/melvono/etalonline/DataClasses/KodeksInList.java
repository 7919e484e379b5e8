/*
 * List entry for a saved code, holding its title, its save date as text and one of three statuses.
 */
package by.melvono.etalonline.DataClasses;

public class KodeksInList {

    public enum KodeksStatus {
        Active, NonActive, NeedForUpdate
    }

    private String regNum;
    private String title;
    private String dateSaved;
    private KodeksStatus status;

    /**
     * The constructor sets only title, date and status, so regNum stays null.
     */
    public KodeksInList(String title, String dateSaved, KodeksStatus status) {
        this.title = title;
        this.dateSaved = dateSaved;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateSaved() {
        return dateSaved;
    }

    public void setDateSaved(String dateSaved) {
        this.dateSaved = dateSaved;
    }

    public KodeksStatus getStatus() {
        return status;
    }

    public void setStatus(KodeksStatus status) {
        this.status = status;
    }
}
