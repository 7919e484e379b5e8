/*
 * Maps the Text reply of getTextNU and exposes its required TextNU element.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Text")
public class ResponseNU {
    @Element(name = "TextNU")
    private String textNU;

    public String getTextNU() {
        return textNU;
    }
}
