/*
 * Maps the getDates reply and exposes the Dates element as unparsed text.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Doc")
public class ResponseDates {

    @Element(name = "Dates")
    private String datesRaw;

    public String getRawDates() {
        return datesRaw;
    }
}
