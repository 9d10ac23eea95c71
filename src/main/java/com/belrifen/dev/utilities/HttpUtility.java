/*
 * Sends HTTP requests through HttpURLConnection and packs each reply into a JSON string with
 * statusCode, statusMessage and result keys. An instance collects an authorization value, method,
 * content type, JSON request object, optional name/value pairs and a progress listener through its
 * constructors and setters. connect(...) then either builds the request itself from those fields
 * or, when stored fields are not used, passes them to HttpClientUtility. The static uploadFile and
 * downloadFile methods use no instance state: one posts a single file as multipart form data, the
 * other copies a successful response body into a file. Exceptions caught here are printed through
 * PrintException and reach callers as null (connect, uploadFile) or false (downloadFile).
 */
package com.belrifen.dev.utilities;

import android.content.Context;
import android.util.Base64;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are mutable and each setter overwrites one field, so the last call before connect(...)
 * wins; uploadFile and downloadFile ignore every instance field.
 */
public class HttpUtility {
    public final static String REQUEST_PROPERTY_AUTHORIZATION = "Authorization";
    public final static String REQUEST_PROPERTY_CONTENT_TYPE = "Content-Type";

    public final static String REQUEST_METHOD_GET = "GET";
    public final static String REQUEST_METHOD_POST = "POST";
    public final static String REQUEST_METHOD_PUT = "PUT";
    public final static String REQUEST_METHOD_DELETE = "DELETE";

    public final static String CONTENT_TYPE_TEXT_HTML = "text/html";
    public final static String CONTENT_TYPE_APP_WWWFORM_URLENCODED = "application/x-www-form-urlencoded";
    public final static String CONTENT_TYPE_APP_JSON = "application/json";

    /**
     * Keys of the JSON object returned by connect(...) and uploadFile(...); for example a 404
     * reply with body none could give {"statusCode":404,"statusMessage":"Not
     * Found","result":"none"}.
     */
    public final static String OUTPUT_STATUS_CODE = "statusCode";
    public final static String OUTPUT_STATUS_MESSAGE = "statusMessage";
    public final static String OUTPUT_RESULT = "result";
    public final static String OUTPUT_ERROR = "error";

    /**
     * Sent verbatim as the Authorization header value; stays null until a setAuthorization
     * overload or the three-string constructor assigns it.
     */
    private String authorization = null;
    private String requestMethod = null;
    private String requestContentType = null;
    /**
     * Body source for the built-in request path; it stays null for the no-argument, method-only
     * and three-string constructors, and then no body is written.
     */
    private JSONObjectWrapper requestObject = null;
    /**
     * Created lazily by addNameValuePair and passed only on the HttpClientUtility path of connect;
     * the built-in HttpURLConnection path does not read it.
     */
    private ArrayList<NameValuePair> nameValuePairs = null;
    /**
     * Handed to the POST and PUT response readers in connect; the static upload and download
     * methods take their own listener argument instead.
     */
    private ProgressListener listener;

    /**
     * Defaults to a GET with the form-encoded content type, no body and no authorization.
     */
    public HttpUtility() {
        setRequestMethod(REQUEST_METHOD_GET);
        setRequestContentType(CONTENT_TYPE_APP_WWWFORM_URLENCODED);
    }

    /**
     * Keeps the form-encoded content type; the method string is stored as given and not checked
     * here.
     */
    public HttpUtility(String requestMethod) {
        setRequestMethod(requestMethod);
        setRequestContentType(CONTENT_TYPE_APP_WWWFORM_URLENCODED);
    }

    /**
     * Builds a JSON POST whose body is a JSON object made from the map's keys and values.
     */
    public HttpUtility(final HashMap<String,String> requestHashMap) {
        setRequestMethod(REQUEST_METHOD_POST);
        setRequestContentType(CONTENT_TYPE_APP_JSON);
        try {
            setRequestObject(requestHashMap);
        }
        catch(final JSONException je) {
            // the request object is left unset
        }
    }

    public HttpUtility(final JSONObjectWrapper requestWrapper) {
        setRequestMethod(REQUEST_METHOD_POST);
        setRequestContentType(CONTENT_TYPE_APP_JSON);
        setRequestObject(requestWrapper);
    }

    /**
     * Lets a JSON body go out with any method; with GET or DELETE the body write fails as
     * described in connect.
     */
    public HttpUtility(final JSONObjectWrapper requestWrapper, final String requestMethod) {
        setRequestMethod(requestMethod);
        setRequestContentType(CONTENT_TYPE_APP_JSON);
        setRequestObject(requestWrapper);
    }

    /**
     * Sets no request object, so a connect through the built-in path sends only headers.
     */
    public HttpUtility(final String authorization, final String requestMethod, final String requestContentType) {
        setAuthorization(authorization);
        setRequestMethod(requestMethod);
        setRequestContentType(requestContentType);
    }

    /**
     * Sets the authorization keyword.
     *
     * @param authorization
     */
    public void setAuthorization(final String authorization) {
        this.authorization = authorization;
    }

    /**
     * Sets the basic authorization in accord with Authorization protocol
     *
     * @param username
     * @param password
     */
    public void setAuthorization(final String username, final String password) {
        // When either argument is null the previous authorization value is kept unchanged.
        if(username != null && password != null) {
            // Base64.NO_WRAP omits line breaks, so the encoded text has no trailing newline.
            // getBytes() uses the platform default charset. For example, "a:b" encodes to "YTpi".
            final byte[] encodedBytes = Base64.encode((username + ":" + password).getBytes(), Base64.NO_WRAP);
            final String basicValue = new String(encodedBytes);
            this.authorization = "Basic " + basicValue;
        }
    }

    /**
     * Sets the type of method to use in the HTTP connection.
     *
     * @param requestMethod
     */
    public void setRequestMethod(final String requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Sets the type of request content to be used with the requestObject parameters. When null or blank, no
     * Content-Type header is sent.
     * <br />
     * <br />application/x-www-form-urlencoded (browser and application friendly)
     * <br />text/html (browser friendly)
     * <br />application/json (application only)
     *
     * @param requestContentType
     */
    public void setRequestContentType(final String requestContentType) {
        this.requestContentType = requestContentType;
    }

    /**
     * Sets the JSON object wrapper containing the fields to be transmitted with the HTTP connection.
     *
     * @param requestObject
     */
    public void setRequestObject(final JSONObjectWrapper requestObject) {
        this.requestObject = requestObject;
    }

    /**
     * Sets the JSON object containing the fields to be transmitted with the HTTP connection.
     *
     * @param requestObject
     * @throws org.json.JSONException
     */
    public void setRequestObject(final JSONObject requestObject) throws JSONException {
        this.requestObject = new JSONObjectWrapper(requestObject);
    }

    /**
     * Sets the HashMap<String,String> containing the fields to be transmitted with the HTTP connection.
     *
     * @param requestHashMap
     * @throws org.json.JSONException
     */
    public void setRequestObject(final HashMap<String,String> requestHashMap) throws JSONException {
        JSONObjectWrapper jsonObjectWrapper = null;
        final JSONObject jsonObject = new JSONObject(requestHashMap);
        jsonObjectWrapper = new JSONObjectWrapper(jsonObject);

        // Replaces any earlier request object, whichever overload set it.
        this.requestObject = jsonObjectWrapper;
    }

    /**
     * Sets the ProgressListener instance anticipating event callbacks associated to transmission progress and
     * completion.
     *
     * @param listener
     */
    public void setProgressListener(final ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a key/value pair used by connect(context, urlString, false) and switches the request method to POST.
     *
     * @param key
     * @param value
     */
    public void addNameValuePair(final String key, final String value) {
        // The list persists across calls, so pairs accumulate; nothing in this class removes them,
        // and a repeated key is kept as a separate pair.
        if(this.nameValuePairs == null) {
            this.nameValuePairs = new ArrayList<NameValuePair>();
        }
        final NameValuePair basicNameValuePair = new BasicNameValuePair(key, value);
        this.nameValuePairs.add(basicNameValuePair);

        // Every added pair forces POST, overriding any method set earlier; a later
        // setRequestMethod call can still change it.
        setRequestMethod(REQUEST_METHOD_POST);
    }

    /**
     * Performs a connection using the parameters configured on this instance.
     *
     * @param context
     * @param urlString
     * @return
     */
    public String connect(final Context context, final String urlString) {
        // Uses the built-in HttpURLConnection path with the instance fields, so pairs added by
        // addNameValuePair are not sent.
        return connect(context, urlString, true);
    }

    /**
     * Performs a connection using the parameters configured on this instance. When useStoredFields is false the
     * request is delegated to HttpClientUtility together with any pairs added by addNameValuePair(...).
     *
     * @param context
     * @param urlString
     * @param useStoredFields
     * @return
     */
    public String connect(final Context context, final String urlString, final boolean useStoredFields) {
        if(useStoredFields) {
            // The six-argument overload receives authorization, method, content type and listener
            // as parameters but still reads the request object from the field.
            return connect(context, urlString, authorization, requestMethod, requestContentType, listener);
        }
        else {
            // prepare default headers configuration
            ArrayList<NameValuePair> endHeaders = null;
            // Only when FormatUtility.isValidTrim accepts the authorization does it become a
            // header; otherwise endHeaders stays null and is passed as null.
            if(FormatUtility.isValidTrim(authorization)) {
                endHeaders = new ArrayList<NameValuePair>();
                final NameValuePair headerNameValuePair = new BasicNameValuePair(REQUEST_PROPERTY_AUTHORIZATION, authorization);
                endHeaders.add(headerNameValuePair);
            }

            // request type codes for HttpClientUtility: 0 GET (and unknown), 1 POST, 2 PUT, 3 DELETE
            int requestType = 0;
            // requestMethod must not be null here, because contentEquals on a null reference
            // throws NullPointerException and this branch has no catch.
            if(requestMethod.contentEquals(REQUEST_METHOD_GET)) {
                requestType = 0;
            }
            else if(requestMethod.contentEquals(REQUEST_METHOD_POST)) {
                requestType = 1;
            }
            else if(requestMethod.contentEquals(REQUEST_METHOD_PUT)) {
                requestType = 2;
            }
            else if(requestMethod.contentEquals(REQUEST_METHOD_DELETE)) {
                requestType = 3;
            }

            // Both the pairs list and the request object are passed, either of them possibly null,
            // with the method code chosen above.
            return HttpClientUtility.connect(context, urlString, requestType, nameValuePairs, requestObject, endHeaders, requestContentType);
        }
    }

    /**
     * Performs a connection based on the supplied parameters.
     *
     * @param context
     * @param urlString
     * @param authorization
     * @param requestMethod
     * @param requestContentType
     * @param listener
     * @return a JSON string holding the status code, status message and result, or null on failure
     */
    public String connect(final Context context, final String urlString, final String authorization, final String requestMethod, final String requestContentType, final ProgressListener listener) {
        // The log shows only whether authorization is set, printing <hidden> instead of its value,
        // while method, content type and URL appear in full.
        DebugLog.w(context, "connect authorization:" + ("" + (authorization != null ? "<hidden>" : "NULL") + "|requestMethod:" + (requestMethod != null ? requestMethod : "NULL") + "|requestContentType:" + (requestContentType != null ? requestContentType : "NULL") + "|url:" + (urlString != null ? urlString : "NULL") + "***"));

        String responseString = null;
        HttpURLConnection connection = null;
        try {
            // A malformed URL string ends in the MalformedURLException handler, and the method
            // returns null.
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // A method name HttpURLConnection does not accept throws ProtocolException, an
            // IOException, so the method returns null without sending anything.
            connection.setRequestMethod(requestMethod);
            if(FormatUtility.isValidTrim(authorization)) {
                connection.setRequestProperty(REQUEST_PROPERTY_AUTHORIZATION, authorization);
            }
            if(FormatUtility.isValidTrim(requestContentType)) {
                connection.setRequestProperty(REQUEST_PROPERTY_CONTENT_TYPE, requestContentType);
            }
            connection.setDoInput(true);
            boolean outputEnabled = false;
            // Only POST and PUT enable output; GET, DELETE and any other method run with doOutput
            // false.
            if(requestMethod.contentEquals(REQUEST_METHOD_POST)) {
                outputEnabled = true;
            }
            else if(requestMethod.contentEquals(REQUEST_METHOD_PUT)) {
                outputEnabled = true;
            }
            connection.setDoOutput(outputEnabled);
            connection.setUseCaches(false);
            // Both limits are 60000 ms, that is 60 seconds to connect and 60 seconds for each
            // blocking read.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.connect();

            // The body is the object's JSON text when the content type is application/json, and
            // form-encoded key=value pairs otherwise. It is written only after connect(), so
            // getOutputStream() succeeds only when doOutput was enabled (POST or PUT). A GET or
            // DELETE with a request object fails here and the method returns null.
            if(JSONObjectWrapper.isValid(requestObject)) {
                final StringBuilder stringBuilder = new StringBuilder();
                // Each key and value is URL-encoded as UTF-8 and joined as key=value with & only
                // between pairs, so {"a":"x y","b":"1"} becomes a=x+y&b=1, in whatever order
                // keys() yields them.
                final Iterator<String> iterator = requestObject.keys();
                while(iterator.hasNext()) {
                    final String key = iterator.next();
                    final String encodedParameterKey = URLEncoder.encode(key, "UTF-8");
                    final Object parameterValueObject = requestObject.get(key);
                    // A nested JSONObject is sent as its JSON text, like any other value.
                    final String parameterValueString = String.valueOf(parameterValueObject);
                    final String encodedParameterValue = URLEncoder.encode(parameterValueString, "UTF-8");
                    stringBuilder.append(encodedParameterKey);
                    stringBuilder.append("=");
                    stringBuilder.append(encodedParameterValue);
                    if(iterator.hasNext()) {
                        stringBuilder.append("&");
                    }
                    DebugLog.w(context, "parameterKey:" + encodedParameterKey + "|parameterValue:" + encodedParameterValue + "***");
                }
                // Only the exact string application/json selects the raw JSON body; a value such
                // as application/json; charset=utf-8 gets the form-encoded text instead.
                final String resultingContent = CONTENT_TYPE_APP_JSON.equals(requestContentType) ? requestObject.toString() : stringBuilder.toString().trim();
                DebugLog.w(context, "resultingContent:" + resultingContent + "***");
                final OutputStream outputStream = connection.getOutputStream();
                // Utilities.write receives the connection's output stream; this method itself
                // never closes that stream.
                Utilities.write(outputStream, resultingContent);
            }
            // getResponseCode blocks until the status line arrives, and the reply body is read
            // only afterwards.
            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();
            DebugLog.w(context, "connect disposition:" + connection.getHeaderField("Content-Disposition") + "|contentType:" + connection.getContentType() + "|contentLength:" + connection.getContentLength() + "***");
            String resultString = "";
            // Only status 200 counts as success; any other code, including 201 or 204, is read
            // from the error stream when one exists.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = connection.getInputStream();
                // GET replies are read as text without progress callbacks, while POST and PUT pass
                // the listener; a 200 reply to DELETE or any other method leaves the result empty.
                if(requestMethod.contentEquals(REQUEST_METHOD_GET)) {
                    final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    resultString = Utilities.readBufferedReader(context, inputStreamReader);
                }
                else if(requestMethod.contentEquals(REQUEST_METHOD_POST)) {
                    final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    resultString = Utilities.readStreamString(context, bufferedInputStream, listener);
                }
                else if(requestMethod.contentEquals(REQUEST_METHOD_PUT)) {
                    final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    resultString = Utilities.readStreamString(context, bufferedInputStream, listener);
                }
            }
            else if(connection.getErrorStream() != null) {
                final InputStream inputStream = connection.getErrorStream();
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                resultString = Utilities.readBufferedReader(context, inputStreamReader);
            }
            // The finally block disconnects again, which covers the paths where an exception skips
            // this call.
            connection.disconnect();
            DebugLog.w(context, "connect responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|resultString:" + resultString + "***");
            // The reply body is stored under result as a plain string, not parsed, so a JSON body
            // appears as escaped text inside the outer object.
            final JSONObject responseObject = new JSONObject();
            responseObject.put(OUTPUT_STATUS_CODE, responseCode);
            responseObject.put(OUTPUT_STATUS_MESSAGE, responseMessage);
            responseObject.put(OUTPUT_RESULT, resultString);
            DebugLog.w(context, "connect responseObject:" + responseObject.toString() + "***");
            responseString = responseObject.toString();
        }
        catch(final MalformedURLException mue) {
            PrintException.print(context, mue);
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
        }
        catch(final JSONException je) {
            PrintException.print(context, je);
        }
        catch(final Exception exception) {
            PrintException.print(context, exception);
        }
        finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        // Null only when one of the handlers above ran; any HTTP status, including error codes,
        // yields a JSON string.
        return responseString;
    }

    /**
     * Posts one file as multipart form data and returns the same statusCode, statusMessage and
     * result JSON as connect, or null after any caught exception; the listener gets
     * onComplete(true) on success and onComplete(false) otherwise.
     */
    public static String uploadFile(final Context context, final String urlString, final File file, final ProgressListener listener) {
        DebugLog.w(context, "uploadFile url:" + (urlString != null ? urlString : "NULL") + "|file:" + (file != null ? file.getAbsolutePath() : "NULL") + "***");

        HttpURLConnection connection = null;
        try {
            final String attachmentName = "file";
            // The absolute path serves both as the part's filename and as the value of an extra
            // request header named file; a null file throws NullPointerException here, which the
            // last catch turns into a null return.
            final String attachmentFilename = file.getAbsolutePath();
            final String crlf = "\r\n";
            final String twoHyphens = "--";
            final String boundary = "*****";
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary declared in Content-Type has to match the delimiter lines written
            // below, or the server cannot split the body into parts.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            connection.setRequestProperty(attachmentName, attachmentFilename);
            // A missing or unreadable file throws FileNotFoundException here, before the output
            // stream is opened or any body bytes are written.
            final FileInputStream fileInputStream = new FileInputStream(attachmentFilename);
            final DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
            // The body is the opening delimiter --*****, a Content-Disposition line, a blank line,
            // the raw file bytes, a CRLF and the closing delimiter --*****-- followed by CRLF.
            dataOutputStream.writeBytes(twoHyphens + boundary + crlf);
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFilename + "\"" + crlf);
            dataOutputStream.writeBytes(crlf);
            // Progress during the file copy is reported to the listener passed into this method.
            Utilities.copyStreams(context, fileInputStream, dataOutputStream, listener, false);
            dataOutputStream.writeBytes(crlf);
            dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
            fileInputStream.close();
            dataOutputStream.flush();
            dataOutputStream.close();

            // Reading the status code sends the finished body and waits for the server's reply.
            final int responseCode = connection.getResponseCode();
            final String responseMessage = connection.getResponseMessage();
            DebugLog.w(context, "connect disposition:" + connection.getHeaderField("Content-Disposition") + "|contentType:" + connection.getContentType() + "|contentLength:" + connection.getContentLength() + "***");
            String resultString = "";
            // Unlike connect, a 200 reply here is always read as text, without progress callbacks.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = connection.getInputStream();
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                resultString = Utilities.readBufferedReader(context, inputStreamReader);
            }
            else if(connection.getErrorStream() != null) {
                final InputStream inputStream = connection.getErrorStream();
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                resultString = Utilities.readBufferedReader(context, inputStreamReader);
            }
            connection.disconnect();
            DebugLog.w(context, "uploadFile responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|resultString:" + resultString + "***");
            final JSONObject responseObject = new JSONObject();
            responseObject.put(OUTPUT_STATUS_CODE, responseCode);
            responseObject.put(OUTPUT_STATUS_MESSAGE, responseMessage);
            responseObject.put(OUTPUT_RESULT, resultString);
            DebugLog.w(context, "uploadFile responseObject:" + responseObject.toString() + "***");
            // onComplete(true) fires only after the response JSON is built, so a JSONException
            // above leads to onComplete(false) instead.
            if(listener != null) {
                listener.onComplete(context, true);
            }
            return responseObject.toString();
        }
        catch(final MalformedURLException mue) {
            PrintException.print(context, mue);
        }
        catch(final FileNotFoundException fnfe) {
            PrintException.print(context, fnfe);
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
        }
        catch(final JSONException je) {
            PrintException.print(context, je);
        }
        catch(final Exception exception) {
            PrintException.print(context, exception);
        }
        finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an exception was caught, since the success path returns from inside
        // the try block.
        if(listener != null) {
            listener.onComplete(context, false);
        }
        return null;
    }

    /**
     * Saves the body of a 200 response to destinationFile and returns the result of
     * Utilities.copyStreams; any other status, or a caught IO exception, gives false.
     */
    public static boolean downloadFile(final Context context, final String urlString, final File destinationFile, final ProgressListener listener) {
        DebugLog.w(context, "downloadFile url:" + (urlString != null ? urlString : "NULL") + "|destinationFile:" + (destinationFile != null ? destinationFile.getAbsolutePath() : "NULL") + "***");
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // No method, timeout or header is set, so HttpURLConnection defaults apply: a GET with
            // no connect or read timeout.
            connection.connect();

            final int responseCode = connection.getResponseCode();
            DebugLog.w(context, "uploadFile responseCode:" + responseCode + "|responseMessage:" + connection.getResponseMessage() + "|disposition:" + connection.getHeaderField("Content-Disposition") + "|contentType:" + connection.getContentType() + "|contentLength:" + connection.getContentLength() + "***");
            if(responseCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = connection.getInputStream();
                final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // Opening the FileOutputStream creates or truncates the destination file before
                // any bytes are copied.
                final FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
                // The available() counts are only logged; they do not limit how much is copied.
                DebugLog.w(context, "downloadFile inputStream:" + (inputStream != null ? inputStream.available() : "NULL") + "|bufferedInputStream:" + (bufferedInputStream != null ? bufferedInputStream.available() : "NULL") + "***");
                return Utilities.copyStreams(context, bufferedInputStream, fileOutputStream, listener);
            }
            else if(connection.getErrorStream() != null) {
                final InputStream inputStream = connection.getErrorStream();
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                final String resultString = Utilities.readBufferedReader(context, inputStreamReader);
                DebugLog.w(context, "downloadFile resultString:" + resultString + "***");
            }
        }
        catch(final MalformedURLException mue) {
            PrintException.print(context, mue);
        }
        catch(final FileNotFoundException fnfe) {
            PrintException.print(context, fnfe);
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
        }
        finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }
}
