/*
 * Maps the result reply of sendSMS and exposes the success element as plain text.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "result")
public class ResponseSMS {
    /**
     * Kept as a string, so its values are compared by the caller.
     */
    @Element(name = "success")
    private String success;

    public String getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ResponseSMS{" +
                "success='" + success + '\'' +
                '}';
    }
}
