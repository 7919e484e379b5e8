/*
 * Two static Room converters serialise an ArrayList of RevisionDocument to JSON text and parse it
 * back with Gson, so the list fits one TEXT column.
 */
package by.melvono.etalonline.Database;

import androidx.room.TypeConverter;

import by.melvono.etalonline.DataClasses.RevisionDocument;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/*
  Конвертер для сохранения списка редакций ArrayList<RevisionDocument> в виде строки JSON (через gson) и обратно.
*/

public class RevisionConverter {

	@TypeConverter
	public static ArrayList<RevisionDocument> fromString(String stringListRevisionDocuments) {
		// The TypeToken keeps the element type at runtime; without it Gson would fill the list
		// with generic maps. A null input string returns null.
		Type listType = new TypeToken<ArrayList<RevisionDocument>>() {}.getType();
		return new Gson().fromJson(stringListRevisionDocuments, listType);
	}

	@TypeConverter
	public static String fromArrayList(ArrayList<RevisionDocument> listRevisionDocuments) {
		return new Gson().toJson(listRevisionDocuments);
	}
}
