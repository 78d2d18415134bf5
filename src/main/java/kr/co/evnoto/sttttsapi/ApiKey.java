/*
 * Holds the speech API key picked once in the constructor from Common.getTarget: the wallpad and
 * lobby packages each get a key, and any other package or a null context leaves it null, which
 * Exist reports as false.
 */
package kr.co.evnoto.sttttsapi;

import android.content.Context;
import android.util.Log;

public class ApiKey {
    private String TAG = "ApiKey";

    private String mApikey = null;

    public ApiKey(Context context) {
        if(context == null) {
            Log.e(TAG,  "[Create] Param context is null !!!");
            return;
        }

        String Apikey = null;
        int Target = Common.getTarget(context);
        if(Target == Common.TARGET.WALLPAD) {
            Apikey = "YOUR_API_KEY";
        } else if(Target == Common.TARGET.LOBBY) {
            Apikey = "YOUR_API_KEY";
        } else {
            Log.e(TAG,  "[Create] Not Support Package... Unable to get an API key.");
        }
        mApikey = Apikey;
    }

    public String getApiKey() {
        return mApikey;
    }

    public boolean Exist() {
        if(mApikey == null) {
            return false;
        } else {
            return true;
        }
    }
}
