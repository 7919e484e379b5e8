/*
 * Room stores a document's table of contents as one JSON string through Gson and reads it back as
 * a list of headings. Room calls fromArrayList when saving and fromString when loading, so the two
 * must stay exact inverses.
 */
package by.melvono.etalonline.Database;

import androidx.room.TypeConverter;

import by.melvono.etalonline.DataClasses.ContentDocument;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/*
  Конвертер для сохранения оглавления ArrayList<ContentDocument> в виде строки JSON (через gson) и обратно.
*/

public class ContentDocumentConverter {

	@TypeConverter
	public static ArrayList<ContentDocument> fromString(String stringListContentDocuments) {
		// The TypeToken keeps the list's element type, which erasure would otherwise lose, so Gson
		// builds ContentDocument objects rather than generic maps.
		Type listType = new TypeToken<ArrayList<ContentDocument>>() {}.getType();
		return new Gson().fromJson(stringListContentDocuments, listType);
	}

	@TypeConverter
	public static String fromArrayList(ArrayList<ContentDocument> listContentDocuments) {
		return new Gson().toJson(listContentDocuments);
	}
}
