/*
 * Maps the ListDoc reply of getUpdateTextArray into a list of Doc items.
 */
package by.melvono.etalonline.API;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ListDoc")
public class ResponseUpdateTextArray {

    /**
     * Optional and inline, so a reply without Doc elements leaves this list null.
     */
    @ElementList(entry = "Doc", inline = true, required = false)
    ArrayList<UpdateTextArrayItem> arrayUpdates;

    public ArrayList<UpdateTextArrayItem> getArrayUpdates() {
        return arrayUpdates;
    }
}
