/*
 * Maps the result reply of getShowSMS, holding one integer day value.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "result")
public class ResponseShowSMS {
    /**
     * A primitive int, so the day element must be present for the reply to parse.
     */
    @Element(name = "day")
    private int showDay;

    public int getShowDay() {
        return showDay;
    }

    @Override
    public String toString() {
        return "ResponseShowSMS{" +
                "showDay=" + showDay +
                '}';
    }
}
