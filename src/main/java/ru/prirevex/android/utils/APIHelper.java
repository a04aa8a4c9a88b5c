/*
 * Sends the current user's profile, status and optional outgoing messages as one form POST to the
 * messages endpoint, and hands the reply to the caller's handler. sendAndGetMessages reads the
 * User singleton and two shared preferences (the stored last-update time and "uuid"). It converts
 * millisecond dates to seconds and fills either the pregnant or the mother fields. One static
 * AsyncHttpClient serves every call, so the request runs asynchronously and the handler is called
 * back later. Nothing here stores the reply or changes last_update_time.
 */
package ru.prirevex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stanko.tools.Log;
import com.stanko.tools.SharedPrefsHelper;

import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;

public class APIHelper {

    // PrireVex API endpoints
    // The system property "prirevex.api.url" points the app at another server.
    public static final String WM_API_URL = System.getProperty("prirevex.api.url", "http://messages-api.example/api/messages/");

    // API keys
    public static final String WM_API_KEY_MESSAGES = "message_list";
    public static final String WM_API_KEY_DEVICE_ID = "device_id";
    public static final String WM_API_KEY_FIRST_NAME = "first_name";
    public static final String WM_API_KEY_LAST_NAME = "last_name";
    public static final String WM_API_KEY_EMAIL = "email";
    public static final String WM_API_KEY_CITY = "city";
    public static final String WM_API_KEY_STATUS = "status";
    /**
     * The STATUS and GENDER constants are values sent in fields, not field names.
     */
    public static final String WM_API_KEY_STATUS_MR = "mother";
    public static final String WM_API_KEY_STATUS_PR = "pregnant";
    public static final String WM_API_KEY_CHILD_BIRTHDATE = "child_date_of_birth";
    public static final String WM_API_KEY_INCEPTION = "date_of_inception";
    public static final String WM_API_KEY_CHILD_NAME = "child_name";
    public static final String WM_API_KEY_BITRH_DATE = "date_of_birth";
    public static final String WM_API_KEY_CHILD_GENDER = "child_gender";
    public static final String WM_API_KEY_CHILD_GENDER_F = "female";
    public static final String WM_API_KEY_CHILD_GENDER_M = "male";
    public static final String WM_API_KEY_LAST_UPDATE = "last_update_time";
    public static final String WM_API_KEY_DATA = "data";
    public static final String WM_API_KEY_MOTHER_WEIGHT = "mother_weight";
    public static final String WM_API_KEY_CHILD_WEIGHT = "child_weight";
    public static final String WM_API_KEY_CHILD_HEIGHT = "child_height";


    /**
     * Shared by every call to sendAndGetMessages.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Context is used only to obtain the User; a null or empty messages string leaves the
     * message_list field out.
     */
    public static void sendAndGetMessages(Context context,
                                          AsyncHttpResponseHandler responseHandler, String messages) {

        User user = User.getInstance(context);

        // Used when no update time has been saved; it is sent as a seconds count.
        int updateTime = SharedPrefsHelper.getInt(WM_API_KEY_LAST_UPDATE,
                1388534400);  // Jan 01, 2014

        String firstName = user.name;
        String lastName = user.surName;
        String email = user.eMail;
        String deviceID = SharedPrefsHelper.getString("uuid", "");
        // Dates are kept in milliseconds and sent as Unix seconds, e.g. 1400000000123 becomes
        // "1400000000".
        String dateOfBirth = String.valueOf(user.birthDate / 1000);
        String city = user.city;

        //Making request params
        RequestParams params = new RequestParams();
        params.put(WM_API_KEY_DEVICE_ID, deviceID);
        params.put(WM_API_KEY_LAST_UPDATE,String.valueOf(updateTime));
        params.put(WM_API_KEY_BITRH_DATE,dateOfBirth);
        params.put(WM_API_KEY_FIRST_NAME,firstName);
        params.put(WM_API_KEY_LAST_NAME,lastName);
        params.put(WM_API_KEY_EMAIL,email);
        params.put(WM_API_KEY_CITY,city);

        // Exactly one branch runs: pregnant users send inception date and own weight, and all
        // others send data about the youngest child.
        if (user.isPregnant) {
            params.put(WM_API_KEY_STATUS,WM_API_KEY_STATUS_PR);
            params.put(WM_API_KEY_INCEPTION, String.valueOf(user.dateOfInseption / 1000));

            params.put(WM_API_KEY_MOTHER_WEIGHT, String.valueOf(user.weight));

        } else {
            params.put(WM_API_KEY_STATUS,WM_API_KEY_STATUS_MR);

            // This branch expects the user to have at least one child.
            Child child = user.getYoungestChild();
            params.put(WM_API_KEY_CHILD_BIRTHDATE, String.valueOf(child.birthDate / 1000));
            // sex 1 means male
            if(child.sex == 1) {
                params.put(WM_API_KEY_CHILD_GENDER, WM_API_KEY_CHILD_GENDER_M);
            } else {
                params.put(WM_API_KEY_CHILD_GENDER, WM_API_KEY_CHILD_GENDER_F);
            }

            // The newest measurement is the map's last entry; with no measurements the birth
            // figures are sent. Weight is divided by 1000, so a stored 3500 goes out as "3.5".
            if (child.heightDynamicsMap.size() > 0) {
                params.put(WM_API_KEY_CHILD_HEIGHT, String.valueOf(child.heightDynamicsMap.lastEntry().getValue().height));
                params.put(WM_API_KEY_CHILD_WEIGHT, String.valueOf(child.heightDynamicsMap.lastEntry().getValue().weight / 1000f));
            } else {
                params.put(WM_API_KEY_CHILD_HEIGHT, String.valueOf(child.birthHeight));
                params.put(WM_API_KEY_CHILD_WEIGHT, String.valueOf(child.birthWeight / 1000f));
            }

            // Name limit is 100 symbols
            params.put(
                    WM_API_KEY_CHILD_NAME,
                    (child.name.length() > 100 ? child.name.substring(0, 100) : child.name));
        }

        // Message content
        if (!TextUtils.isEmpty(messages)) {
            params.put(WM_API_KEY_MESSAGES, messages);
        }

        // The params hold the user's personal data, so only the address is logged.
        Log.w("APIHelper", "post to " + WM_API_URL);
        // Returns at once; responseHandler receives the result when the request completes.
        client.post(WM_API_URL, params, responseHandler);
    }

}
