/*
 * Sends one mail, with any attachments, to the account's email hub endpoint in the background and
 * hands the reply to the listener. The constructor stores the listener and the two attachment
 * lists. doInBackgroundMethod reads the account ID, mail JSON and authorization from its params
 * and turns each local file and each gallery entry into a Base64 MailAttachment. It wraps them
 * with the parsed message into a MailRequest, serializes that with Gson and sends it through
 * HttpUtility. onPostExecuteMethod, also reached from onCancelledMethod, adds the original mail
 * JSON to the response as "returnObject"; mailObjectString carries that JSON from the background
 * step to the result step.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Base64;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.gson.Gson;
import com.welvevia.MASCBaseTask;
import com.welvevia.MascApplication;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Mail;
import com.welvevia.models.MailAttachment;
import com.welvevia.models.MailRequest;
import com.welvevia.models.Message;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * This task sends an email based on MASC api call for send_mail
 */
public class SendMailTask extends MASCBaseTask{
    /**
     * Receives the result under Constants.API_HUB_EMAIL; when null the mail is still sent but
     * nothing is reported.
     */
    private APIListener listener;
    /**
     * Set from params[1] in doInBackgroundMethod and parsed again in onPostExecuteMethod to echo
     * it back, so it is null until the background step has reached that assignment.
     */
    private String mailObjectString;
    /**
     * Local files, each read whole into memory and attached under its own name; may be null or
     * empty.
     */
    private ArrayList<File> fileAttachments;
    /**
     * Gallery row IDs, looked up per account through the ContentManager; may be null or empty.
     */
    private ArrayList<Long> galleryAttachments;

    /**
     * Default constructor
     * *
     * @param activityContext
     * @param listener
     */
    public SendMailTask(Context activityContext, APIListener listener, ProgressBarListener progressBarListener, ArrayList<File> fileAttachments, ArrayList<Long> galleryAttachments) {
        super(activityContext, progressBarListener, Constants.API_HUB_EMAIL);
        this.listener=listener;
        this.fileAttachments=fileAttachments;
        this.galleryAttachments=galleryAttachments;
    }

    @Override
    public String doInBackgroundMethod(String... params) {
        //params must contain 4 values, first one is for account id, second one is for mail object, third one is for authorization type and forth one is for authorization token
        String responseString = null;
        // Params are read by position with no length check, so fewer than four values throws
        // ArrayIndexOutOfBoundsException before the try block is reached.
        String accountID = params[0];
        mailObjectString = params[1];
        String authorizationType = params[2];
        String authorizationToken = params[3];

        // These comma-joined lists feed only the log line below; for example files a.pdf and b.png
        // give "a.pdf,b.png", and gallery IDs 7 and 9 give "7,9".
        StringBuilder stringBuilderFileAttachments = new StringBuilder();
        if(fileAttachments!=null && fileAttachments.size()>0){
            for(int i=0;i<fileAttachments.size();i++){
                if(i>0){
                    stringBuilderFileAttachments.append(",");
                }
                stringBuilderFileAttachments.append(fileAttachments.get(i).getName());
            }
        }
        StringBuilder stringBuilderGalleryAttachments = new StringBuilder();
        if(galleryAttachments!=null && galleryAttachments.size()>0){
            for(int i=0;i<galleryAttachments.size();i++){
                if(i>0){
                    stringBuilderGalleryAttachments.append(",");
                }
                stringBuilderGalleryAttachments.append(galleryAttachments.get(i));
            }
        }
        MASCLog.w(context,"SendMailTask stringBuilderFileAttachments:"+stringBuilderFileAttachments.toString()+"|stringBuilderGalleryAttachments:"+stringBuilderGalleryAttachments.toString()+"|mailObjectString:"+(mailObjectString!=null ? mailObjectString.toString() : "NULL")+"***");

        try{
            ArrayList<MailAttachment> attachments= new ArrayList<>();
            // -1 marks a null list so the log prints NULL, while an empty list still prints 0.
            int fileAttachmentsSize = fileAttachments!=null ? fileAttachments.size() : -1;
            int galleryAttachmentsSize = galleryAttachments!=null ? galleryAttachments.size() : -1;
            MASCLog.w(context,"SendMailTask fileAttachmentsSize:"+ (fileAttachmentsSize>=0 ? fileAttachmentsSize : "NULL") +"|galleryAttachmentsSize:"+ (galleryAttachmentsSize>=0 ? galleryAttachmentsSize : "NULL") +"***");
            //add file attachments
            if (fileAttachments != null && fileAttachments.size() > 0) {
                // Each file is copied in 1024-byte chunks into memory and then Base64-encoded with
                // the DEFAULT flag, which wraps the output in lines, so the whole file must fit in
                // memory.
                for (File myFile : fileAttachments) {
                    FileInputStream fis = new FileInputStream(myFile);
                    //read file
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    int byteRead;
                    while ((byteRead = fis.read(chunk)) != -1) {
                        bos.write(chunk, 0, byteRead);
                    }
                    //formulate mail attachment
                    int attachmentId = (int)(System.currentTimeMillis());
                    String fileName = myFile.getName();
                    MASCLog.w(context,"SendMailTask File attaching "+fileName+" into outputStream. ID:"+ attachmentId +"***");
                    // File attachments get an int ID taken from the current time in milliseconds
                    // narrowed to int, while gallery attachments below reuse their gallery row ID.
                    attachments.add(new MailAttachment(attachmentId, fileName, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)));
                    //flush and close the temporary streams
                    fis.close();
                    bos.close();
                }
            }
            //add gallery attachments
            if (galleryAttachments != null && galleryAttachments.size() > 0) {
                // The cast requires the application context to be a MascApplication; a
                // ClassCastException falls to the catch-all below and nothing is sent.
                ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
                Cursor cursor = null;
                // fullPath carries the previous row's URL across passes, so the first log line of
                // each pass shows the last resolved path, or an empty string on the first pass.
                String fullPath = "";
                for (Long someAttachmentID : galleryAttachments) {
                    //release the cursor of the previous attachment
                    if(cursor !=null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // Reset so that a null ContentManager leaves no cursor from the previous
                    // attachment to be read.
                    cursor = null;
                    if(contentManager!=null) {
                        //read gallery
                        cursor = contentManager.selectGallery(Long.valueOf(accountID), someAttachmentID);
                    }
                    MASCLog.w(context,"SendMailTask Gallery attaching "+fullPath+" into outputStream. ID:"+ someAttachmentID +"|cursorCount:"+(cursor !=null ? cursor.getCount() : "NULL")+"***");
                    // Rows with no match are skipped without an attachment; only the first row of
                    // a match is used.
                    if(cursor !=null && cursor.getCount() > 0) {
                        //get gallery file name
                        cursor.moveToFirst();
                        fullPath = cursor.getString(cursor.getColumnIndex("galleryUrl"));
                        String fileName = cursor.getString(cursor.getColumnIndex("galleryName"));
                        // Keeps only the part after the last slash, e.g. "albums/2/photo" becomes
                        // "photo", which then gets ".jpg" appended below; a name with no slash
                        // stays whole.
                        String[] chunks = fileName.split("[/]");
                        fileName = chunks[chunks.length-1];
                        // Only the five extensions in all-lower or all-upper case are accepted;
                        // mixed case such as ".Png" or any other type gets ".jpg" appended, e.g.
                        // "scan.pdf" becomes "scan.pdf.jpg".
                        if(!(fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG") || fileName.endsWith(".bmp") || fileName.endsWith(".BMP") || fileName.endsWith(".png") || fileName.endsWith(".PNG") || fileName.endsWith(".gif") || fileName.endsWith(".GIF"))){
                            fileName+=".jpg";
                        }
                        MASCLog.w(context,"SendMailTask Gallery attaching "+fullPath+" into outputStream. ID:"+ someAttachmentID +"***");

                        //get file gallery image
                        //check cache first
                        Bitmap bitmap = ((MascApplication) context.getApplicationContext()).getCachedBitmap(fullPath, 1080);
                        // A miss in the memory cache falls to a file in the cache directory and
                        // then to a download; a cache file that fails to decode or a download that
                        // returns null adds no attachment for that entry.
                        if (bitmap == null) {
                            // The same file name is used below to write downloaded bytes, so a
                            // later send of this URL finds them on disk.
                            String filename = Functions.getFilenameFromUrl(fullPath, ".jpg");
                            File myFile = new File(context.getCacheDir(), filename);
                            MASCLog.w(context,"SendMailTask Case1 filename:"+ filename +"|file:"+ myFile.getPath() +"***");
                            //check cache file
                            if (myFile.exists()) {
                                MASCLog.w(context,"SendMailTask Case1.1");
                                bitmap = Utilities.getBitmapFromFile(myFile);
                                if (bitmap != null) {
                                    MASCLog.w(context,"SendMailTask Case1.1.2");
                                    // Attachment bytes here come from the decoded bitmap through
                                    // Utilities.getByteArrayFromBitmap, not from the cache file's
                                    // bytes directly.
                                    byte[] dataBuffer = Utilities.getByteArrayFromBitmap(bitmap);
                                    //formulate mail attachment
                                    attachments.add(new MailAttachment(someAttachmentID.longValue(), fileName, Base64.encodeToString(dataBuffer, Base64.DEFAULT)));
                                    //add to cache
                                    ((MascApplication) context.getApplicationContext()).addCachedBitmap(fullPath, 1080, bitmap);
                                }
                            } else {
                                MASCLog.w(context,"SendMailTask Case1.2");
                                //download file from server
                                byte[] dataBuffer = Utilities.readStreamByteArrayFromUrl(context, fullPath, null);
                                if (dataBuffer != null) {
                                    MASCLog.w(context,"SendMailTask Case1.2.1");
                                    //formulate mail attachment
                                    attachments.add(new MailAttachment(someAttachmentID.longValue(), fileName, Base64.encodeToString(dataBuffer,  Base64.DEFAULT)));
                                    bitmap = Utilities.getBitmapFromByteArray(dataBuffer);
                                    ((MascApplication) context.getApplicationContext()).addCachedBitmap(fullPath, 1080, bitmap);
                                    Functions.saveImageToCacheFile(context, dataBuffer, filename);
                                }
                            }
                        } else {
                            MASCLog.w(context,"SendMailTask Case2");
                            // Memory-cache hit: the bytes are produced from the cached bitmap with
                            // no disk or network access.
                            byte[] dataBuffer = Utilities.getByteArrayFromBitmap(bitmap);
                            //formulate mail attachment
                            attachments.add(new MailAttachment(someAttachmentID.longValue(), fileName, Base64.encodeToString(dataBuffer, Base64.DEFAULT)));
                        }
                    }
                }
                //close the last cursor
                if(cursor !=null && !cursor.isClosed()) {
                    // Closes the cursor from the final pass; earlier cursors are closed at the top
                    // of each pass.
                    cursor.close();
                }
            }
            // With a null or blank mail string no request is sent and the method returns null,
            // even if attachments were built.
            if(FormatUtility.isValidTrim(mailObjectString)){
                mailObjectString=mailObjectString.trim();
                JSONObjectWrapper mailObject = new JSONObjectWrapper(mailObjectString.toString());
                //Formulate mail request
                Message message = new Message(mailObject, 3);
                Mail mail = new Mail(message.getMailFrom(),
                        message.getMailTo(),
                        message.getMailSubject(),
                        message.getMailBody(),
                        6,
                        2,
                        attachments);
                // Integer.valueOf throws NumberFormatException for a non-numeric account ID, as
                // Long.valueOf does in the gallery loop; the catch-all below logs it and the
                // result stays null.
                MailRequest mailRequest = new MailRequest(0, Integer.valueOf(accountID), mail);

                // Gson output is reparsed into a JSONObjectWrapper because HttpUtility is built
                // from that type.
                Gson gson = new Gson();
                String json = gson.toJson(mailRequest);

                JSONObjectWrapper jsonObject=new JSONObjectWrapper();
                // If Gson produces blank output, an empty JSON object is sent instead.
                if(FormatUtility.isValidTrim(json)){
                    json=json.trim();
                    jsonObject = new JSONObjectWrapper(json.toString());
                }
                //create Url
                String requestUrl = "https://api.service.example/v2/account/"+accountID+"/hub/email/encoded";
                HttpUtility httpUtility=new HttpUtility(jsonObject);

                // The header value joins type and token with one space, e.g. type "Bearer" and
                // token "abc" give "Bearer abc".
                httpUtility.setAuthorization(authorizationType + " " + authorizationToken);
                responseString= httpUtility.connect(context,requestUrl);
            }
        }catch (Exception e){
            // Any failure while reading files, looking up the gallery, parsing or sending lands
            // here, and the method then returns null.
            MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
        }
        return responseString;
    }

    /**
     * A cancelled task reports through the same path as a finished one, so the listener hears back
     * either way.
     */
    @Override
    public void onCancelledMethod(String response) {
        //add something if more actions needed for cancelled task
        onPostExecuteMethod(response);
    }

    @Override
    public void onPostExecuteMethod(String response) {
        // When FormatUtility.isValid accepts the response, the original mail JSON is added as
        // "returnObject"; otherwise the raw response, possibly null, goes to the listener
        // unchanged.
        if(listener!=null && FormatUtility.isValid(response)) {
            try {
                JSONObjectWrapper mailObjectWrapper= new JSONObjectWrapper();
                if(FormatUtility.isValidTrim(mailObjectString)){
                    mailObjectString=mailObjectString.trim();
                    mailObjectWrapper= new JSONObjectWrapper(mailObjectString.toString());
                }
                JSONObjectWrapper jsonObject=new JSONObjectWrapper();
                if(FormatUtility.isValidTrim(response)){
                    response=response.trim();
                    jsonObject = new JSONObjectWrapper(response.toString());
                }
                //let's add mail object to the jsonObject, so we have everything there
                jsonObject.put("returnObject", mailObjectWrapper);
                listener.onBackendResponse(Constants.API_HUB_EMAIL, jsonObject.toString());
            } catch (JSONException e) {
                // If either the response or the stored mail string is not valid JSON, the error is
                // logged and the listener is not called at all.
                MASCLog.print(context, e, Utilities.getAppFolder(context, "Download"));
            }
        }else{
            if(listener!=null) {
                listener.onBackendResponse(Constants.API_HUB_EMAIL, response);
            }
        }
    }
}
