/*
 * Runs GAEEvent.listSubscription off the main thread with the stored context, action and
 * isChecked, and only when Constant.isConnected reports a connection. Any exception is passed to
 * Splash.errorReporting; the execute arguments are ignored and the result is always null.
 */
package com.garlaren.apksdrop.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.parser.GAEEvent;

public class RegisterGaeNotification extends AsyncTask<String, String, String>{
	String action;
	Context context;
	Boolean isChecked;
	
	public RegisterGaeNotification(Context _context, String _action, Boolean _isChecked){
		isChecked = _isChecked;
		action = _action;
		context = _context;
	}
	
	@Override
	protected String doInBackground(String... args) {
		
		if(Constant.isConnected(context)){
		 	try{ 
		 		Log.d("apksdrop", "REGISTER: "+action);
		 		GAEEvent.listSubscription(context, action, isChecked);
		 		Log.d("apksdrop", "REGISTER DONE: "+action);
		 	}catch(Exception e){ 
		 		Splash.errorReporting(e);
		 	}
		}
	 		
		return null;
	}
}
