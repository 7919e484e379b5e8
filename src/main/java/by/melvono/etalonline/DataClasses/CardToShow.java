/*
 * Read-only card of an act's details. The constructor takes all eight values in one call and only
 * getters follow, so the fields stay fixed after construction. The exception is the publishers
 * list, which is kept by reference and can still change through the caller's copy.
 */
package by.melvono.etalonline.DataClasses;

import java.util.ArrayList;

public class CardToShow {
    private String regNum;
    private String aktname;
    private String vid;
    private String regNumNR;
    private String dateAdd;
    private String dateActive;
    private String infoBeginActive;
    private ArrayList<String> publishers;

    /**
     * Seven parameters are Strings, so swapping two of them, for example dateAdd and dateActive,
     * still compiles but shows the wrong values.
     */
    public CardToShow(String regNum, String aktname, String vid, String regNumNR, String dateAdd, String dateActive, String infoBeginActive, ArrayList<String> publishs) {
        this.regNum = regNum;
        this.aktname = aktname;
        this.vid = vid;
        this.regNumNR = regNumNR;
        this.dateAdd = dateAdd;
        this.dateActive = dateActive;
        this.infoBeginActive = infoBeginActive;
        this.publishers = publishs;
    }

    public String getRegNum() {
        return regNum;
    }

    public String getAktname() {
        return aktname;
    }

    public String getVid() {
        return vid;
    }

    public String getRegNumNR() {
        return regNumNR;
    }

    public String getDateAdd() {
        return dateAdd;
    }

    public String getDateActive() {
        return dateActive;
    }

    public String getInfoBeginActive() {
        return infoBeginActive;
    }

    public ArrayList<String> getPublishers() {
        return publishers;
    }

    /**
     * The output labels the publishers field as publishs.
     */
    @Override
    public String toString() {
        return "CardToShow{" +
                "regNum='" + regNum + '\'' +
                ", aktname='" + aktname + '\'' +
                ", vid='" + vid + '\'' +
                ", regNumNR='" + regNumNR + '\'' +
                ", dateAdd='" + dateAdd + '\'' +
                ", dateActive='" + dateActive + '\'' +
                ", infoBeginActive='" + infoBeginActive + '\'' +
                ", publishs=" + publishers +
                '}';
    }
}
