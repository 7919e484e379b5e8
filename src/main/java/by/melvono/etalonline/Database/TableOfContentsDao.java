/*
 * Declares the Room queries for tableofcontent rows, all keyed by regRev: one insert, one delete
 * and one single-row lookup.
 */
package by.melvono.etalonline.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface TableOfContentsDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertTableOfContent(TableOfContent tableOfContent);

    @Query("DELETE FROM tableofcontent WHERE regRev LIKE :regRev")
    void deleteTableOfContentByRegRev(String regRev);

    /**
     * Returns one row, or null when none matches.
     */
    @Query("SELECT * FROM tableofcontent WHERE regRev LIKE :regRev")
    TableOfContent getTableOfContentByRegRev(String regRev);

}
