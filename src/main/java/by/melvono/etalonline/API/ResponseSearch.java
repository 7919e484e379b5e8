/*
 * Maps the SearchResults reply of the two search calls: page count, query id, optional documents
 * and an optional DBs block.
 */
package by.melvono.etalonline.API;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SearchResults")
public class ResponseSearch {

    @Element(name = "TotalPages")
    protected String totalPages;

    @Element(name = "QueryId")
    protected Integer queryId;

    /**
     * Null when no SearchResult entries come back.
     */
    @ElementList(entry = "SearchResult", inline = true, required = false)
    protected ArrayList<ResponseDocument> arrayDocuments;

    @Element(name = "DBs", required = false)
    protected DBs dBs;


    public ArrayList<ResponseDocument> getArrayDocuments() {
        return arrayDocuments;
    }

    public DBs getDBs() {
        return dBs;
    }

    @Override
    public String toString() {
        return "TotalPages=" + totalPages +
                " ;QueryId=" + queryId;
    }
}
