/*
 * Converts DocInFavorites.FavoritesStatus to an Integer via getStatusAsInt, and back by indexing
 * values(). A stored code is therefore read as an ordinal, and a code past the last constant
 * throws.
 */
package by.melvono.etalonline.Database;

import androidx.room.TypeConverter;

public class FavoritesStatusConverter {

	@TypeConverter
	public Integer fromEnum(DocInFavorites.FavoritesStatus status) {
		return status.getStatusAsInt();
	}

	@TypeConverter
	public DocInFavorites.FavoritesStatus toEnum(Integer code) {
		return DocInFavorites.FavoritesStatus.values()[code];
	}

}
