/*
 * Maps one Doc element of an update response, read by the Simple XML framework, to a registration
 * number and a flag saying whether that document needs updating.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Doc")
public class UpdateTextArrayItem {
    @Element(name="Update")
    private Boolean needUpdate;
    @Element(name="RegNum")
    private String regNum;

    public String getRegNum() {
        return regNum;
    }

    public Boolean getNeedUpdate() {
        return needUpdate;
    }

    @Override
    public String toString() {
        return "regNum='" + regNum + '\'' +
                ", needUpdate=" + needUpdate;
    }
}
