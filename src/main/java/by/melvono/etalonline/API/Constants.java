/*
 * Holds the base address and endpoint paths used by ApiRequests' POST annotations, plus a phone
 * number and a minimum login length.
 */
package by.melvono.etalonline.API;

public class Constants {

    public final static String PHONE_NUMBER = "+375170000000";
    public static final String REGISTER_URL = "https://legal-portal.example/registration/";
    public static final String BASE_URL = "https://legal-portal.example/api/";
    public static final String REQUEST_URL = "XMLProcessor.ashx";
    public static final String LOGIN_URL = "LOGIN.ashx";

    public static final int MIN_LOGIN_LENGTH = 1;

}
