/*
 * Room entity for the kodeks table, holding string fields plus a FavoritesStatus. The constructor,
 * which the DAO also calls when reading rows, derives regRev from regNumber and revNumber. Setters
 * then overwrite single fields, and the DAO restores the stored id and regRev after construction.
 */
package by.melvono.etalonline.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "kodeks")
public class Kodeks {
	/**
	 * An id of 0 is inserted as NULL so SQLite assigns the next key; an object built here keeps 0,
	 * since inserting does not write the new key back.
	 */
	@PrimaryKey(autoGenerate = true)
	private int id;

	@ColumnInfo(name = "regNumber")
	private String regNumber;

	@ColumnInfo(name = "revNumber")
	private String revNumber;

	@ColumnInfo(name = "regRev")
	private String regRev;

	@ColumnInfo(name = "title")
	private String title;

	@ColumnInfo(name = "dateSaved")
	private String dateSaved;

	@ColumnInfo(name = "actDescr")
	private String actDescr;

	@ColumnInfo(name = "status")
	private DocInFavorites.FavoritesStatus status;


	public Kodeks(String regNumber, String revNumber, String title, String dateSaved, DocInFavorites.FavoritesStatus status, String actDescr) {
		this.regNumber = regNumber;
		this.revNumber = revNumber;
		this.title = title;
		this.dateSaved = dateSaved;
		this.status = status;
		this.actDescr = actDescr;

		// regRev is derived only here: setRevNumber later leaves it as is, and setRegRev replaces
		// it outright.
		updateRegRev();
    }

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}


	public String getTitle() {
		return title;
	}

	public String getDateSaved() {
		return dateSaved;
	}

	public DocInFavorites.FavoritesStatus getStatus() {
		return status;
	}

    public String getRegNumber() {
		return regNumber;
	}

	public String getRevNumber() {
		return revNumber;
	}

	public String getRegRev() {
		return regRev;
	}

	public String getActDescr() { return actDescr; }


	/**
	 * Example: regNumber "123" with revNumber "4" gives "123_4", and with revNumber null regRev is
	 * just "123". A null regNumber with revNumber "4" yields "null_4" through string
	 * concatenation.
	 */
	private void updateRegRev() {
    	if(revNumber == null) regRev = regNumber;
    	else regRev = regNumber + "_" + revNumber;
	}



	public void setRegRev(String regRev) {
		this.regRev = regRev;
	}

	public void setRevNumber(String revNumber) {
		this.revNumber = revNumber;
	}

	public void setDateSaved(String dateSaved) {
		this.dateSaved = dateSaved;
	}

	public void setActDescr(String actDescr) {
		this.actDescr = actDescr;
	}

	public void setStatus(DocInFavorites.FavoritesStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return title + "; " + dateSaved;
	}
}
