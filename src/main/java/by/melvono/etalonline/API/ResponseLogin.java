/*
 * Maps the result reply of checkLogin. Only state is required, so any of the other elements may be
 * absent and are then left null.
 */
package by.melvono.etalonline.API;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "result")
public class ResponseLogin {
    /**
     * A primitive int. A reply without a state element fails to parse rather than defaulting to
     * zero.
     */
    @Element(name = "state")
    protected int state_login;
    @Element(name = "dateAdd", required = false)
    protected String dateAdd;
    @Element(name = "dateEnd", required = false)
    protected String dateEnd;
    @Element(name = "login", required = false)
    protected String login;
    @Element(name = "contractType", required = false)
    protected String contractType;
    @Element(name = "acceptContract", required = false)
    protected String acceptContract;
    @Element(name = "idClient", required = false)
    protected String idClient;
    @Element(name = "random", required = false)
    protected String random;
    @Element(name = "id", required = false)
    protected String id_;

    public ResponseLogin() {
    }

    /**
     * Prints every mapped field, one per line, with null for absent ones.
     */
    @Override
    public String toString() {
        return "ResponseLogin:" +
                "\nstate_login=" + state_login +
                "\ndateAdd=" + dateAdd +
                "\ndateEnd=" + dateEnd +
                "\nlogin=" + login +
                "\ncontractType=" + contractType +
                "\nacceptContract=" + acceptContract +
                "\nidClient=" + idClient +
                "\nrandom=" + random +
                "\nid_=" + id_ + "\n";
    }

    /**
     * The raw state code from the server. Its meaning is left to the caller.
     */
    public int getState() {
        return state_login;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Null when the reply has no random element, which the required-false mapping allows.
     */
    public String getRandom() {
        return random;
    }

    public String getIdClient() {
        return idClient;
    }
}
