package by.melvono.etalonline.Database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "favorite_documents")
public class DocInFavorites {

	/**
	 * Stored as its ordinal (FavoritesStatusConverter reads it back with values()[code]), so new
	 * statuses go at the end only.
	 */
	public enum FavoritesStatus {
		/**
		 * Stored codes are Active 0, NonActive 1, NeedForUpdate 2.
		 */
		Active, NonActive, NeedForUpdate;

		public int getStatusAsInt() {
			return ordinal();
		}
	}

	/**
	 * 0 until the row is inserted; the insert turns 0 into NULL so SQLite picks the key.
	 */
	@PrimaryKey(autoGenerate = true)
	private int id;

	@ColumnInfo(name = "regNumber")
	private String regNumber;

	@ColumnInfo(name = "revNumber")
	private String revNumber;

	/**
	 * Nothing here makes regRev unique, so the DAO's updates and deletes by regRev touch every row
	 * holding it.
	 */
	@ColumnInfo(name = "regRev")
	private String regRev;

	@ColumnInfo(name = "title")
	private String title;

	@ColumnInfo(name = "dateSaved")
	private String dateSaved;

	@ColumnInfo(name = "actDescr")
	private String actDescr;

	// The server's mark of the saved text; sent with update checks to learn whether a newer text exists.
	@ColumnInfo(name = "textNU")
	private String textNU;

	@ColumnInfo(name = "status")
	private FavoritesStatus status;


	/**
	 * Example: a null regNumber with revNumber "3" gives regRev "null_3".
	 */
	public DocInFavorites(String regNumber, String revNumber, String title, String dateSaved, FavoritesStatus status, String actDescr, String textNU) {
		this.regNumber = regNumber;
		this.revNumber = revNumber;
		this.title = title;
		this.dateSaved = dateSaved;
		this.status = status;
		this.actDescr = actDescr;
		this.textNU = textNU;

		// regRev is the key of the saved file and of its table of contents, so it is derived
		// the same way as in TableOfContent and DocToShow.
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

	public FavoritesStatus getStatus() {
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

	public String getTextNU() { return textNU; }


	private void updateRegRev() {
		// Example: regNumber "A1" with revNumber "3" gives "A1_3"; with no revision it is just
		// "A1".
		if(revNumber == null) regRev = regNumber;
		else regRev = regNumber + "_" + revNumber;
	}



	public void setRegRev(String regRev) {
		this.regRev = regRev;
	}

	/**
	 * regRev is not recomputed here; set it as well or the object keeps the old key.
	 */
	public void setRevNumber(String revNumber) {
		this.revNumber = revNumber;
	}

	public void setDateSaved(String dateSaved) {
		this.dateSaved = dateSaved;
	}

	public void setActDescr(String actDescr) {
		this.actDescr = actDescr;
	}

	public void setTextNU(String textNU) {
		this.textNU = textNU;
	}

	public void setStatus(FavoritesStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return title + "; " + dateSaved;
	}
}
