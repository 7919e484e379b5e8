package by.melvono.etalonline.Database;

import androidx.room.ColumnInfo;

//This class for Dao interface, a special class with only 2-fields to perform the database query
public class UpdateStatus {
    /**
     * Fields are named after the regRev and statusInt columns so a query can map its two columns
     * onto this class.
     */
    public UpdateStatus(String regRev, Integer statusInt) {
        this.regRev = regRev;
        this.statusInt = statusInt;
    }

    @ColumnInfo(name = "regRev")
    private String regRev;

    @ColumnInfo(name = "statusInt")
    private Integer statusInt;

    public String getRegRev() {
        return regRev;
    }

    public Integer getStatusInt() {
        return statusInt;
    }

}
