/*
 * One row of the viewing history, shown on the history screen through DisplayableInHistory. Its
 * regRev key is built from the registration and revision numbers when the object is constructed.
 * When a row is read back from the table, the DAO overwrites that key with the stored value
 * through setRegRev, and sets the id the same way.
 */
package by.melvono.etalonline.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import by.melvono.etalonline.UI.DisplayableInHistory;

@Entity(tableName = "table_history")
public class DocInHistory implements DisplayableInHistory {

	/**
	 * Stored as its ordinal (HistoryStatusConverter reads it back with values()[code]), so new
	 * statuses go at the end only.
	 */
	public enum HistoryStatus {
		/**
		 * Active is stored as 0 and NonActive as 1.
		 */
		Active, NonActive;

		public int getStatusAsInt() {
			return ordinal();
		}
	}

	/**
	 * This is 0 until setId is called. An insert binds 0 as NULL, so SQLite assigns the next key.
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

	// The history screen groups rows under this value, so rows of one day must share the same string.
	@ColumnInfo(name = "dateSaved")
	private String dateSaved;

	@ColumnInfo(name = "actDescr")
	private String actDescr;

	@ColumnInfo(name = "status")
	private HistoryStatus status;


	public DocInHistory(String regNumber, String revNumber, String title, String dateSaved, HistoryStatus status, String actDescr) {
		this.regNumber = regNumber;
		this.revNumber = revNumber;
		this.title = title;
		this.dateSaved = dateSaved;
		this.status = status;
		this.actDescr = actDescr;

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

	public HistoryStatus getStatus() {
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
	 * Example: regNumber "A" and revNumber "5" give "A_5", and a null revNumber gives just "A".
	 */
	private void updateRegRev() {
		if(revNumber == null) regRev = regNumber;
		else regRev = regNumber + "_" + revNumber;
	}



	/**
	 * Lets the DAO restore the stored key, which may differ from the one derived in the
	 * constructor.
	 */
	public void setRegRev(String regRev) {
		this.regRev = regRev;
	}

	@Override
	public String toString() {
		return title + "; " + dateSaved;
	}
}
