/*
 * Opens the CT activity as a new task when a secret-code broadcast arrives whose data host is
 * WiMAX_CT; other hosts are only logged, and other actions are ignored.
 */
package com.samsung.wimax.CT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SecWiMAXCTReceiver extends BroadcastReceiver {
    private Context mContext;
    public static final String HIDDEN_NAME = "WiMAX_CT";
    public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    public static final String LOG_TAG = "WiMAX_CT";

    @Override
    public void onReceive(Context context, Intent intent) {
    	
        Intent i  = new Intent(Intent.ACTION_MAIN);
        mContext  = context;

        Log.d(LOG_TAG, "Start Activity : " + intent.getAction());
        if (intent.getAction().equals(SECRET_CODE_ACTION)) {
        	if(intent.getData().getHost().equals(HIDDEN_NAME)) {
		        i.setClass( context, CT.class );
		        // The receiver's context is not an activity, so the new task flag is needed to
		        // start an activity from it.
		        i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		        context.startActivity(i);
        	}
	        else {
	            Log.d(LOG_TAG, "error action");
	        }
        }
    }
}
