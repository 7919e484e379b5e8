/*
 * Declares the Room operations on the kodeks table: list and single insert, full or regRev-matched
 * delete, full read and row count, each implemented in KodeksDao_Impl.
 */
package by.melvono.etalonline.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface KodeksDao {

	@Insert(onConflict = OnConflictStrategy.ABORT)
	void insertKodeksList(List<Kodeks> kodeksList);

	@Insert
	void insertKodeks(Kodeks kodeks);

	@Query("DELETE FROM kodeks")
	void deleteAllKodekses();

	/**
	 * LIKE treats % and _ in the argument as wildcards and ignores ASCII case, so "12_3" also
	 * matches "1243".
	 */
	@Query("DELETE FROM kodeks WHERE regRev LIKE :regRev")
	void deleteKodeksByRegRev(String regRev);

	@Query("SELECT * FROM kodeks")
	List<Kodeks> getAllKodekses();

	@Query("SELECT COUNT(*) FROM kodeks")
	int getRecordsNumber();


}
