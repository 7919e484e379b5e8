/*
 * Holds one Room row of the tableofrevisions table: a registration number and its list of revision
 * documents, stored as one column through RevisionConverter.
 */
package by.melvono.etalonline.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import by.melvono.etalonline.DataClasses.RevisionDocument;

import java.util.ArrayList;

/**
 * The regNumber index speeds lookups but is not unique, so one number can have several rows.
 */
@Entity(tableName = "tableofrevisions", indices = {@Index(value = "regNumber", name = "tableofrevisions_index")})


public class TableOfRevisions {
    // id_db is left at 0 here; the insert maps 0 to a new row id, and the loader sets the real id
    // afterwards.
    public TableOfRevisions(String regNumber, ArrayList<RevisionDocument> revisionsList) {
        this.regNumber = regNumber;
        this.revisionsList = revisionsList;
    }

    //setting up properties

    //id_db is not used, it's just auto-generated values
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id_db")
    private int id_db;

    @ColumnInfo(name = "regNumber")
    //registration number of the act
    private String regNumber;
    //ArrayList of Revision documents related to the act
    @ColumnInfo(name = "revisionsList")
    @TypeConverters(RevisionConverter.class)
    private ArrayList<RevisionDocument> revisionsList;


    //getters & setters

    public int getId_db() {
        return id_db;
    }

    public void setId_db(int id_db) {
        this.id_db = id_db;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public ArrayList<RevisionDocument> getRevisionsList() {
        return revisionsList;
    }

    // Replaces the list reference; nothing else in this class depends on it.
    public void setRevisionsList(ArrayList<RevisionDocument> array) {
        this.revisionsList = array;
    }

}
