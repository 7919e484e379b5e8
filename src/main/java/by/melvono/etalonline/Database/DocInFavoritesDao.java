/*
 * Room queries for the favorites table. A row is found by regRev, the key built from the
 * registration and revision numbers, and status travels as the enum's ordinal. Rows come back
 * oldest first by id.
 */
package by.melvono.etalonline.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DocInFavoritesDao {

	/**
	 * A document whose id matches an existing row overwrites that row; an id of 0 inserts a new
	 * one.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertDoc(DocInFavorites doc);

	@Query("SELECT * FROM favorite_documents ORDER BY id")
	List<DocInFavorites> getAllDocs();

	/**
	 * Removes every row with that key; an unknown key removes nothing.
	 */
	@Query("DELETE FROM favorite_documents WHERE regRev = :regRev")
	void deleteByRegRev(String regRev);

	@Query("UPDATE favorite_documents SET textNU = :textNU WHERE regRev = :regRev")
	void updateTextNU(String regRev, String textNU);

	/**
	 * status is FavoritesStatus.getStatusAsInt().
	 */
	@Query("UPDATE favorite_documents SET status = :status WHERE regRev = :regRev")
	void updateStatus(String regRev, int status);

	/**
	 * The alias statusInt lets each row map onto UpdateStatus by name.
	 */
	@Query("SELECT regRev, status AS statusInt FROM favorite_documents")
	List<UpdateStatus> getStatuses();

	/**
	 * Turns the row saved under oldRegRev into the new edition that replaced it.
	 */
	@Query("UPDATE favorite_documents SET revNumber = :revNumber, regRev = :regRev, dateSaved = :dateSaved, textNU = :textNU, status = :status WHERE regRev = :oldRegRev")
	void updateDocAfterUpdate(String oldRegRev, String revNumber, String regRev, String dateSaved, String textNU, int status);

}
