/*
 * Declares the Retrofit calls to the legal-document service, each sent as a form-encoded POST.
 * Login goes to its own endpoint, and every other call goes to one shared processor endpoint,
 * where the "type" field names the operation. Typed results are the Simple XML classes of this
 * package, and Call<String> methods hand back the body untouched. Calls that need an open session
 * take the session cookie as an explicit Cookie header on each call, so the caller must keep that
 * value between calls.
 */
package by.melvono.etalonline.API;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiRequests {

    /**
     * Boolean and Integer fields are sent as their text form, so checkLogin arrives as "true" or
     * "false".
     */
    @FormUrlEncoded
    @POST(Constants.LOGIN_URL)
    Call<ResponseLogin> checkLogin(
            @Field("type") String type,
            @Field("login") String login,
            @Field("password") String password,
            @Field("checkLogin") Boolean checkLogin
    );

    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<String> getSMSPricesText(
            @Field("type") String type
    );

    /**
     * Returns the first page of results. PageSize caps how many SearchResult entries come back,
     * and filter and SearchForm are passed through unchanged as text.
     */
    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseSearch> firstPageSearch(
            @Field("type") String type,
            @Field("PageSize") Integer PageSize,
            @Field("filter") String filter,
            @Field("SearchForm") String SearchForm
    );

    /**
     * Same fields as firstPageSearch, plus two integer codes for the sort key and its direction.
     */
    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseSearch> advancedFirstPageSearch(
            @Field("type") String type,
            @Field("PageSize") Integer PageSize,
            @Field("filter") String filter,
            @Field("SearchForm") String SearchForm,
            @Field("SortKind") Integer SortKind,
            @Field("SortDirect") Integer SortDirect
    );

    /**
     * Needs the session cookie. The dates come back inside a single Dates element that
     * ResponseDates keeps as raw text.
     */
    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseDates> getDates(
            @Field("type") String type,
            @Field("RegNum") String RegNum,
            @Header("Cookie") String Cookie
    );

    /**
     * Same request as {@link #getDates}, with the response returned as a raw string.
     */
    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<String> getDatesString(
            @Field("type") String type,
            @Field("RegNum") String RegNum,
            @Header("Cookie") String Cookie
    );

    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseCard> getCard(
            @Field("type") String type,
            @Field("RegNum") String RegNum
    );

    /**
     * Returns the text for one document and date as a raw string, with the same cookie requirement
     * as getDates.
     */
    @FormUrlEncoded
        @POST(Constants.REQUEST_URL)
    Call<String> getGZIPText(
            @Field("type") String type,
            @Field("RegNum") String regnum,
            @Header("Cookie") String cookie,
            @Field("date") String date
    );

    /**
     * Sends the chosen access period id together with the session cookie and parses the reply into
     * ResponseSMS.
     */
    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseSMS> sendSMS(
            @Field("type") String type,
            @Field("IdAccessPeriod") String IdAccessPeriod,
            @Header("Cookie") String cookie
    );

    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseUpdateText> getUpdateText(
            @Field("type") String type,
            @Field("RegNum") String regnum,
            @Field("Text_NU") String TextNu,
            @Field("Date") String date
    );

    /**
     * Checks many documents in one call. The whole request is built by the caller as one XML
     * string in the xml field, and the answer is a list of Doc entries.
     */
    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseUpdateTextArray> getUpdateTextArray(
            @Field("type") String type,
            @Field("xml") String arrayXMLRequest
    );

    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseShowSMS> getShowSMS(
            @Field("type") String type
    );

    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseNU> getTextNU(
            @Field("type") String type,
            @Field("RegNum") String regnum,
            @Header("Cookie") String cookie
    );

    /**
     * Parses the reply with ResponseInfoSearch rather than ResponseSearch, so the documents use
     * the PresenceText element name.
     */
    @FormUrlEncoded
    @POST(Constants.REQUEST_URL)
    Call<ResponseInfoSearch> linkAkts(
            @Field("type") String type,
            @Field("RegNumTo") String RegNumTo,
            @Field("LinkTo") String LinkTo
    );

}
