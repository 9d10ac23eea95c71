/*
 * Fetches a content entry chosen by a code given as the only parameter, without authorization.
 * Curly quotes in the reply are rewritten as backslash-escaped straight quotes before the reply
 * goes to the listener tagged Constants.API_FETCH_CONTENT. The two constructors differ only in
 * what they pass to the base task.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.widget.ImageView;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;

public class FetchContentTask extends MASCBaseTask {
    //region Fields
    private APIListener listener;
    private String code;
    //endregion

    //region Constructors
    public FetchContentTask(Context context, APIListener apiListener) {
        super(context, null, false);
        this.listener = apiListener;
    }

    public FetchContentTask(Context context, APIListener apiListener, ImageView imageView) {
        super(context, imageView);
        this.listener = apiListener;
    }
    //endregion

    //region Methods
    //region doInBackgroundMethod
    @Override
    public String doInBackgroundMethod(String... params) {
        code = params[0];
        // The code is inserted into the query string as given; no encoding happens here.
        String url = "https://api.example/v2/content?code=" + code;
        HttpUtility utility = new HttpUtility();
        return utility.connect(context, url);
    }
    //endregion

    //region onCancelledMethod
    @Override
    public void onCancelledMethod(String result) {
        onPostExecuteMethod(result);
    }
    //endregion

    //region onPostExecuteMethod
    @Override
    public void onPostExecuteMethod(String result) {
        // The quote rewrites run only when a listener is present.
        if (listener != null){
            // Escape typographic quotes in the returned content
            if (result != null) {
                // The literal is three backslashes then an apostrophe, so "it’s" becomes it\\\'s.
                result = result.replace("\u2019", "\\\\\\'");

                // Opening and closing curly double quotes both become three backslashes then a
                // straight double quote, e.g. “hi” becomes \\\"hi\\\".
                result = result.replace("\u201c", "\\\\\\\"");
                result = result.replace("\u201d", "\\\\\\\"");
            }

            // A null reply skips the rewrites and reaches the listener as null.
            listener.onBackendResponse(Constants.API_FETCH_CONTENT, result);
        }
    }
    //endregion
    //endregion
}
