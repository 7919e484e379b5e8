/*
 * Declares Room queries for tableofrevisions rows, each matched by registration number through
 * LIKE: insert, delete, and a single-row lookup.
 */
package by.melvono.etalonline.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface TableOfRevisionsDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertTableOfRevisions(TableOfRevisions tableOfRevisions);

    @Query("DELETE FROM tableofrevisions WHERE regNumber LIKE :regNumber")
    void deleteTableOfRevisionsByRegNum(String regNumber);

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM tableofrevisions WHERE regNumber LIKE :regNumber")
    TableOfRevisions getTableOfRevisions (String regNumber);

}
