package by.melvono.etalonline.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DocInHistoryDao {

	/**
	 * Without REPLACE, inserting an object whose id is already stored aborts with a constraint
	 * error.
	 */
	@Insert
	void insertDoc(DocInHistory doc);

	@Query("SELECT * FROM table_history ORDER BY id")
	List<DocInHistory> getAllDocs();

	@Query("SELECT COUNT(*) FROM table_history")
	int getRecordsNumber();

	/**
	 * Ids only grow, so the smallest ones are the oldest visits.
	 */
	@Query("DELETE FROM table_history WHERE id IN (SELECT id FROM table_history ORDER BY id LIMIT :count)")
	void deleteOldest(int count);

}
