/*
 * Performs one blocking HttpURLConnection exchange per call and packs the status code, status
 * message and body text into a JSON string. Any exception becomes null after PrintException
 * reports it. Android does not allow network access on the main thread, so callers must call this
 * from a background thread; it may wait up to a minute each for connecting and for reading.
 */
package com.belrifen.dev.utilities;

import android.content.Context;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The request path of HttpUtility.connect(context, url, false): the request object goes out as its JSON text, and
 * the body of every answer, whatever its status, comes back in HttpUtility's {statusCode, statusMessage, result}
 * shape.
 */
public class HttpClientUtility {
    private final static String[] REQUEST_METHODS = {HttpUtility.REQUEST_METHOD_GET, HttpUtility.REQUEST_METHOD_POST, HttpUtility.REQUEST_METHOD_PUT, HttpUtility.REQUEST_METHOD_DELETE};

    /**
     * Sends a request and reads its answer.
     *
     * @param requestType   0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param nameValuePairs form fields, sent URL-encoded only when there is no valid request object
     * @param requestObject sent as the JSON body when valid
     * @param headers       request headers, or null
     * @param contentType   the Content-Type header, left out when blank
     * @return a JSON string {"statusCode":n,"statusMessage":s,"result":body text}, or null on failure
     */
    public static String connect(final Context context, final String urlString, final int requestType, final ArrayList<NameValuePair> nameValuePairs, final JSONObjectWrapper requestObject, final ArrayList<NameValuePair> headers, final String contentType) {
        // This line runs before the try, so a requestType outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException to the caller instead of returning null.
        final String requestMethod = REQUEST_METHODS[requestType];
        HttpURLConnection connection = null;
        try {
            String body = null;
            // A valid request object wins over the form fields, which are then ignored.
            if(JSONObjectWrapper.isValid(requestObject)) {
                body = requestObject.toString();
            }
            else if(nameValuePairs != null && !nameValuePairs.isEmpty()) {
                final StringBuilder stringBuilder = new StringBuilder();
                for(final NameValuePair pair : nameValuePairs) {
                    if(stringBuilder.length() > 0) {
                        stringBuilder.append("&");
                    }
                    // Fields are joined as form data, e.g. (a, "x y") and (b, "1&2") give
                    // a=x+y&b=1%262.
                    stringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
                body = stringBuilder.toString();
            }
            // Only the body's length is logged, never its content.
            DebugLog.w(context, "HttpClientUtility connect requestMethod:" + requestMethod + "|url:" + urlString + "|body:" + (body != null ? body.length() : "NULL") + "***");

            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod(requestMethod);
            if(headers != null) {
                for(final NameValuePair header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if(FormatUtility.isValidTrim(contentType)) {
                connection.setRequestProperty(HttpUtility.REQUEST_PROPERTY_CONTENT_TYPE, contentType);
            }
            connection.setUseCaches(false);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // only POST and PUT carry a body
            if(body != null && (requestType == 1 || requestType == 2)) {
                // setDoOutput is set before getOutputStream, which needs it.
                connection.setDoOutput(true);
                Utilities.write(connection.getOutputStream(), body);
            }

            // getResponseCode sends the request if it has not gone out yet, and blocks until the
            // status line arrives.
            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();
            // Codes below 400 read the normal stream and all others read the error stream, so a
            // 404 body is still returned; getErrorStream can be null, which leaves result empty.
            final InputStream inputStream = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            String resultString = "";
            if(inputStream != null) {
                resultString = Utilities.readBufferedReader(context, new InputStreamReader(inputStream, "UTF-8"));
            }

            // An error status is not a failure here: a 500 still returns a JSON string with
            // statusCode 500, so callers must check the code themselves.
            final JSONObject responseObject = new JSONObject();
            responseObject.put(HttpUtility.OUTPUT_STATUS_CODE, responseCode);
            responseObject.put(HttpUtility.OUTPUT_STATUS_MESSAGE, responseMessage);
            responseObject.put(HttpUtility.OUTPUT_RESULT, resultString);
            DebugLog.w(context, "HttpClientUtility connect responseObject:" + responseObject.toString() + "***");
            return responseObject.toString();
        }
        catch(final Exception exception) {
            PrintException.print(context, exception);
            return null;
        }
        finally {
            if(connection != null) {
                // disconnect releases the connection on every path, including after an exception.
                connection.disconnect();
            }
        }
    }
}
