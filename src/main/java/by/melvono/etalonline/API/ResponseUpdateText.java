/*
 * Maps the Text reply of getUpdateText: an update flag and the integer in-force status.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Text")
public class ResponseUpdateText {
    /**
     * Both elements are required, so a reply missing either fails to parse.
     */
    @Element(name = "Update")
    private Boolean needUpdate;
    @Element(name = "AktInForce")
    private Integer intStatus;

    public Boolean getNeedUpdate() {
        return needUpdate;
    }

    public Integer getIntStatus() {
        return intStatus;
    }
}
