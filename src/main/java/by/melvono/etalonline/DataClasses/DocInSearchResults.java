/*
 * One row of a search result list, holding its position, registration number, title, description
 * and two display flags.
 */
package by.melvono.etalonline.DataClasses;

public class DocInSearchResults {
    private int numberInList;
    private String regNumber;
    private String title;
    private String actDescr;
    private Boolean active;
    private Boolean showCard;

    /**
     * actDescr comes last in the parameter list, after the two flags, unlike the field order.
     */
    public DocInSearchResults(int numberInList, String regNumber, String title,
                              Boolean active, Boolean showCard, String actDescr) {
        this.numberInList = numberInList;
        this.regNumber = regNumber;
        this.title = title;
        this.active = active;
        this.showCard = showCard;
        this.actDescr = actDescr;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getRegNumber() {
        return regNumber;
    }
    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }
    public int getNumberInList() { return numberInList; }
    public String getActDescr() { return actDescr; }
    /**
     * The flags are boxed Booleans returned as stored, so they are null whenever the constructor
     * received null.
     */
    public Boolean isActive() { return active; }
    public Boolean wantShowCard() { return showCard; }
}
