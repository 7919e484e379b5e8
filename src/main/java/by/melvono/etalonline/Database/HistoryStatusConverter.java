/*
 * Converts DocInHistory.HistoryStatus to an Integer via getStatusAsInt, and back by indexing
 * values(). A stored code is therefore read as an ordinal, and a code beyond the last constant
 * throws.
 */
package by.melvono.etalonline.Database;

import androidx.room.TypeConverter;

public class HistoryStatusConverter {

	@TypeConverter
	public Integer fromEnum(DocInHistory.HistoryStatus status) {
		return status.getStatusAsInt();
	}

	@TypeConverter
	public DocInHistory.HistoryStatus toEnum(Integer code) {
		return DocInHistory.HistoryStatus.values()[code];
	}

}
