package by.melvono.etalonline.Database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

// The implementation is the hand-kept EtalonDatabase_Impl (Room's processor does not run), so a
// change here must be made there too.
@Database(entities = {DocInFavorites.class, DocInHistory.class, TableOfContent.class, TableOfRevisions.class, Kodeks.class}, version = 2, exportSchema = false)
@TypeConverters({FavoritesStatusConverter.class, HistoryStatusConverter.class})
public abstract class EtalonDatabase extends RoomDatabase {

	// A new entity or DAO must be added to the entities list and to EtalonDatabase_Impl, and any
	// schema change needs a higher version.
	public abstract DocInFavoritesDao DocInFavoritesDao();

	public abstract DocInHistoryDao DocInHistoryDao();

	public abstract TableOfContentsDao TableOfContentsDao();

	public abstract TableOfRevisionsDao TableOfRevisionsDao();

	public abstract KodeksDao KodeksDao();

}
