/*
 * Maps the SearchResults reply of linkAkts: page count, query id, the found documents and an
 * optional DBs block.
 */
package by.melvono.etalonline.API;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SearchResults")
public class ResponseInfoSearch {
    @Element(name = "TotalPages")
    protected String totalPages;

    @Element(name = "QueryId")
    protected Integer queryId;

    /**
     * Null, not empty, when the reply has no SearchResult entries. Each entry still needs
     * setBooleanFields before its flags are read.
     */
    @ElementList(entry = "SearchResult", inline = true, required = false)
    protected ArrayList<ResponseInfoDocument> arrayDocuments;

    @Element(name = "DBs", required = false)
    protected DBs dBs;


    public ArrayList<ResponseInfoDocument> getArrayDocuments() {
        return arrayDocuments;
    }

    public DBs getDBs() {
        return dBs;
    }

    /**
     * Only the page count and query id are printed, not the documents.
     */
    @Override
    public String toString() {
        return "TotalPages=" + totalPages +
                " ;QueryId=" + queryId;
    }
}
