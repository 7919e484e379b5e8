/*
 * Holds one Room row of the tableofcontent table: a registration number, an optional revision
 * number, the list of content documents stored as a single converted column, and a derived regRev
 * key. The constructor and the regNumber and revNumber setters each recompute regRev, so the key
 * follows those two fields. setRegRev instead writes the key directly, and the loader uses it to
 * restore the stored value.
 */
package by.melvono.etalonline.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import by.melvono.etalonline.DataClasses.ContentDocument;

import java.util.ArrayList;

/**
 * The regRev index is not declared unique, so rows with the same key can coexist.
 */
@Entity(tableName = "tableofcontent", indices = {@Index(value = "regRev", name = "tableofcontent_index")})

public class TableOfContent {
    public TableOfContent(String regNumber, String revNumber, ArrayList<ContentDocument> contentDocuments) {
        this.regNumber = regNumber;
        this.revNumber = revNumber;
        this.contentDocuments = contentDocuments;
        // Runs after the three assignments because it reads both numbers; for "R1" and "2", regRev
        // becomes "R1_2".
        updateRegRev();
    }

    //This method updates regRev value for index
    private void updateRegRev(){
        // With no revision the key is the bare registration number, e.g. "R1"; a null regNumber
        // with revision "2" gives "null_2" through string concatenation.
        if (this.revNumber == null) {
            this.regRev = this.regNumber;
        } else {
            this.regRev = this.regNumber + "_" + this.revNumber;
        }
    }

    //setting properties

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    //id is not used, it's just auto generated values
    private int id;

    @ColumnInfo(name = "regNumber")
    //registration number
    private String regNumber;

    @ColumnInfo(name = "revNumber")
    //revision number
    private String revNumber;

    @ColumnInfo(name = "regRev")
    //Registration number + "_" + Revision number. This field is used to find table by regNum and revNum together
    private String regRev;

    @TypeConverters(ContentDocumentConverter.class)
    @ColumnInfo(name = "contentDocuments")
    //ArrayList of content documents
    private ArrayList<ContentDocument> contentDocuments;


    //getters & setters

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
        updateRegRev();
    }

    public void setRevNumber(String revNumber) {
        this.revNumber = revNumber;
        updateRegRev();
    }

    public String getRevNumber() {return revNumber; }

    public String getRegRev() {
        return regRev;
    }

    public void setRegRev(String regRev) {
        this.regRev = regRev;
    }

    public ArrayList<ContentDocument> getContentDocuments() {
        return contentDocuments;
    }

    public void setContentDocuments(ArrayList<ContentDocument> contentDocuments) {
        this.contentDocuments = contentDocuments;
    }


}
