/*
 * Sends JSON POST requests through the AndroidNetworking library and reports each outcome to a
 * listener. Both entry points fail fast with an error callback when CommonUtils reports no
 * network. postRequest then chooses a key per tag: the last stored UserRecord's AES key, the
 * request's usr_id, or one of the two static keys. It decrypts res_data with that key, parses the
 * result with parseQueryParams, and requires its txn to equal the caller's value before reporting
 * success. postIndexedRequest skips all of that and forwards the raw body together with the
 * caller's sno.
 */
package in.gov.daltafen.cscapp.network.client;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import in.gov.daltafen.cscapp.crypto.Decryptor;
import in.gov.daltafen.cscapp.database.userset.UserRecord;
import in.gov.daltafen.cscapp.database.userset.UserSetDatabase;
import in.gov.daltafen.cscapp.network.listener.IndexedResponseListener;
import in.gov.daltafen.cscapp.network.listener.ResponseListener;
import in.gov.daltafen.cscapp.utils.CommonUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Posts a JSON body to the given URL. For a successful encrypted response the decrypted
     * transaction id must match {@code expectedTxn} before the listener is notified.
     */
    public static void postRequest(final Context context, final String expectedTxn, final ResponseListener responseListener, final JSONObject jsonObject, final String tag, String url) {
        AppLogger.debug("****" + tag + "****", url);
        // Without a connection, no request is built; the listener gets the error synchronously,
        // before this method returns.
        if (!CommonUtils.isNetworkConnected(context)) {
            AppLogger.debug("****" + tag + "****", "No Internet Connection");
            responseListener.onError("No Internet Connection Available", tag);
            return;
        }
        AppLogger.debug("****POST_API_URL::****", "Fetching Data...");
        // Priority LOW and the tag are set on the request; the tag also drives key selection and
        // decryption in the response handler.
        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(url);
        requestBuilder.addHeaders("Content-Type", "application/json");
        requestBuilder.addJSONObjectBody(jsonObject);
        requestBuilder.setTag(tag);
        requestBuilder.setPriority(Priority.LOW);
        requestBuilder.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                String logTag = "****Data Fetch:::" + tag + "*****";
                AppLogger.debug(logTag, "" + response);
                // The database is read when the response arrives, not when the request is sent, so
                // records added in between affect which key is used. With no records, key stays
                // empty.
                UserSetDatabase userSetDatabase = new UserSetDatabase(context);
                Iterator<UserRecord> it = userSetDatabase.getAll().iterator();
                String key = "";
                // The last stored record supplies the key
                while (it.hasNext()) {
                    key = it.next().getAesKey();
                }
                int tagIndex;
                // Maps the six tags that carry usr_id to indices 0..5; any other tag, including
                // "master/config", gets -1.
                switch (tag) {
                    case "Register":
                        tagIndex = 1;
                        break;
                    case "OtpSmsVerify":
                        tagIndex = 4;
                        break;
                    case "State":
                        tagIndex = 5;
                        break;
                    case "Validate":
                        tagIndex = 2;
                        break;
                    case "RequestOtp":
                        tagIndex = 3;
                        break;
                    case "Labels":
                        tagIndex = 0;
                        break;
                    default:
                        tagIndex = -1;
                        break;
                }
                // Requests that carry usr_id in clear are encrypted with a key derived from it, and
                // so are their replies.
                if (tagIndex >= 0) {
                    key = jsonObject.optString("usr_id");
                }
                // This check runs after the usr_id check, but "master/config" maps to -1, so only
                // the static masterConfigKey applies to it.
                if (tag.equals("master/config")) {
                    key = masterConfigKey;
                }

                // Runs last, so for "State" the usr_id key chosen above is replaced by stateKey,
                // while decryption still goes through decryptDerived because its index is 5.
                if (tag.equals("State")) {
                    key = stateKey;
                }
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String resCode = responseJson.getString("res_code");
                    String resData = responseJson.getString("res_data");
                    // Decryption and the txn check happen only when res_code is "000", res_data is
                    // not "NA" in any case, and a non-empty key was found. Otherwise the response
                    // falls through to the plain onSuccess below. getString throws JSONException
                    // if either field is missing.
                    if (resCode.equals("000") && !resData.equalsIgnoreCase("NA") && !key.isEmpty()) {
                        Decryptor decryptor = new Decryptor(context);
                        // The tags listed above are decrypted with decryptDerived, any other with decryptWithKey
                        JSONObject payload = ApiClient.parseQueryParams(tagIndex != 0 && tagIndex != 1 && tagIndex != 2 && tagIndex != 3 && tagIndex != 4 && tagIndex != 5 ? decryptor.decryptWithKey(resData, key, "") : decryptor.decryptDerived(resData, key, ""));
                        // A payload without txn, or a failed decryption giving null, compares ""
                        // with expectedTxn. For example, expectedTxn "T1" fails and raises the
                        // alert, while an empty expectedTxn passes.
                        if ((payload != null && payload.has("txn") ? payload.getString("txn") : "").equalsIgnoreCase(expectedTxn)) {
                            // The listener receives the original encrypted body, not the decrypted
                            // payload; callers must decrypt again if they need its fields.
                            responseListener.onSuccess(response, tag);
                            return;
                        } else {
                            CommonUtils.showAlertDialog(context, "Data integrity failed. Please try later.");
                            responseListener.onError("Data integrity failed. Please try later.", tag);
                            return;
                        }
                    }
                    responseListener.onSuccess(response, tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseListener.onError(e.getLocalizedMessage(), tag);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    responseListener.onError(e.getLocalizedMessage(), tag);
                }
            }

            @Override
            public void onError(ANError error) {
                AppLogger.debug("****Error :::" + tag + "*****", "" + error.getLocalizedMessage());
                responseListener.onError(error.getLocalizedMessage(), tag);
            }
        });
    }

    /**
     * Parses a "key=value|key=value" string into a JSON object. A value is everything after the
     * first "=", so it may be empty or hold "="; a pair without "=" gets an empty value. Null, the
     * result of a failed decryption, gives null.
     */
    public static JSONObject parseQueryParams(String str) {
        if (str == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        // The pipe is escaped because split takes a regex. Since put overwrites, a repeated key
        // keeps its last value: "a=1|a=2" gives a = "2".
        for (String pair : str.split("\\|")) {
            String[] keyValue = pair.split("=", 2);
            try {
                result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts the same way as postRequest, but no key lookup, decryption or txn check happens here.
     * Every reply body, whatever its res_code, goes to onSuccess, and requestSno is echoed
     * unchanged so the caller can match the reply to its request.
     */
    public static void postIndexedRequest(final Context context, final IndexedResponseListener indexedResponseListener, JSONObject jsonObject, final int requestSno, final String tag, String url) {
        AppLogger.debug("****" + tag + "****", url);
        if (!CommonUtils.isNetworkConnected(context)) {
            AppLogger.debug("****" + tag + "****", "No Internet Connection");
            indexedResponseListener.onError("No Internet Connection Available", tag, requestSno);
            return;
        }
        AppLogger.debug("****POST_API_URL::****", "Fetching Data...");
        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(url);
        requestBuilder.addHeaders("Content-Type", "application/json");
        requestBuilder.addJSONObjectBody(jsonObject);
        requestBuilder.setTag(tag);
        requestBuilder.setPriority(Priority.LOW);
        requestBuilder.build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError error) {
                AppLogger.debug("****Error :::" + tag + "*****", "" + error.getLocalizedMessage());
                indexedResponseListener.onError(error.getLocalizedMessage(), tag, requestSno);
            }

            @Override
            public void onResponse(String response) {
                AppLogger.debug("****Data Fetch:::" + tag + "*****", "" + response);
                indexedResponseListener.onSuccess(response, tag, requestSno);
            }
        });
    }

    /**
     * Mutable and shared by all requests. The value is read when a response arrives, so it must be
     * set before then; while it is empty, "master/config" replies skip decryption and are passed
     * straight to onSuccess.
     */
    public static String masterConfigKey = "";

    /**
     * Read only for the "State" tag; an empty value makes that reply skip decryption and the txn
     * check.
     */
    public static String stateKey = "";
}
