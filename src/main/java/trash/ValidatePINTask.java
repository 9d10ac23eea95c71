/*
 * A background task that checks an account PIN against a remote API. The worker step builds a URL
 * from the account id and PIN, sends it with an authorization value of type and token, and returns
 * the response text. Both completion and cancellation pass that text to the listener, tagged as a
 * PIN validation response.
 */
package trash;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;

public class ValidatePINTask extends MASCBaseTask {
    
    private APIListener listener;
    
    public ValidatePINTask(FragmentActivity context, APIListener listener) {
        super(context, false, null, false);
        
        this.listener = listener;
    }
    
    @Override
    public String doInBackgroundMethod(String... args) {
        // Needs at least four arguments in this order; with fewer, indexing throws
        // ArrayIndexOutOfBoundsException.
        String accountId = args[0];
        String pin = args[1];
        String oAuthType = args[2];
        String oAuthToken = args[3];
        
        String url = "https://api-host.example/v2/account/"+accountId+"/security/pin?pin="+pin;
        
        // Call Server
        HttpUtility httpUtility = new HttpUtility();
        // For example, type "Bearer" with token "abc" gives "Bearer abc".
        httpUtility.setAuthorization(oAuthType + " " + oAuthToken);
        
        return httpUtility.connect(this.context, url);
        
    }
    
    @Override
    public void onCancelledMethod(String result) {
        // Cancellation uses the same path, so the listener receives a response either way.
        onPostExecuteMethod(result);
    }
    
    
    @Override
    public void onPostExecuteMethod(String result) {
        if(this.listener != null){
            this.listener.onBackendResponse(Constants.API_VALIDATE_PIN, result);
        }
    }
    
}
