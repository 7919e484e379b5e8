/*
 * Maps the DBs block of a search reply. Count and Info are required, while the DB entries are
 * optional. toString joins the entries into a readable dump.
 */
package by.melvono.etalonline.API;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "DBs")
public class DBs {

    @ElementList(inline = true, name = "DB", required = false)
    protected ArrayList<DB_Entry> DB_Entries;

    @Element(name = "Count")
    protected Integer count;

    @Element(name = "Info")
    protected String info;

    @Override
    public String toString() {
        String DB_entries_values = "";
        // A reply may hold no DB elements, and then the list is null.
        if (DB_Entries != null) {
            for (DB_Entry dbEntry : DB_Entries) {
                // Each entry already ends in a newline, so "; " lands at the start of the next
                // line.
                DB_entries_values += dbEntry.toString() + "; ";
            }
        }

        return "DBs{" +
                "DB_Entries=" + DB_entries_values +
                ", count=" + count +
                ", info='" + info +
                '}';
    }

    /**
     * Returns the parsed list itself, which is null when the reply had no DB elements.
     */
    public ArrayList<DB_Entry> getDB_Entries() {
        return DB_Entries;
    }



}
