/*
 * Maps one SearchResult entry of the linkAkts reply in the same shape as ResponseDocument. The
 * only difference is that the paid flag is read from PresenceText. The integer flags become
 * Booleans only through setBooleanFields, which callers must invoke before reading isActive or
 * isNotFree.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SearchResult")
public class ResponseInfoDocument {
    @Element(name = "RegNum")
    protected String regNum;

    @Element(name = "AktName")
    protected String aktName;

    @Element(name = "AktDescr", required = false)
    protected String aktDescr;

    @Element(name = "Contr", required = false)
    protected Integer contr_;

    @Element(name = "AktInForce")
    protected Integer aktInForce_;

    @Element(name = "IsChanged", required = false)
    protected Integer isChanged_;

    @Element(name = "SizeText", required = false)
    protected Integer size;

    /**
     * Optional, so a missing PresenceText leaves notFree null even after conversion.
     */
    @Element(name = "PresenceText", required = false)
    protected Integer notFree_;




    /**
     * Filled only by setBooleanFields.
     */
    protected Boolean contr;
    protected Boolean active;
    protected Boolean isChanged;
    protected Boolean notFree;


    /**
     * A flag becomes true only when its integer is exactly 1. For example, AktInForce 0 gives
     * active false, and an absent optional element leaves its Boolean null.
     */
    public void setBooleanFields() {
        if (contr_ != null)
            contr = contr_ == 1;
        if (isChanged_ != null)
            isChanged = isChanged_ == 1;
        if (aktInForce_ != null)
            active = (aktInForce_ == 1);
        if (notFree_ != null)
            notFree = (notFree_ == 1);
    }

    @Override
    public String toString() {
        return "ResponseSearch{" +
                "regNum='" + regNum + '\'' +
                ", aktName='" + aktName + '\'' +
                ", aktDescr='" + aktDescr + '\'' +
                ", contr=" + contr +
                ", active=" + active +
                ", isChanged=" + isChanged +
                ", size=" + size +
                ", notFree=" + notFree +
                '}' + '\n';
    }

    public String getAktName() {
        return aktName;
    }

    /**
     * Never null after setBooleanFields, since AktInForce must be present for parsing to succeed.
     */
    public Boolean isActive() {
        return active;
    }

    public String getAktDescr() {
        return aktDescr;
    }

    public Boolean isNotFree() {
        return notFree;
    }


    public String getRegNum() {
        return regNum;
    }

}
