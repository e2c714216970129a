/*
 * Counts down to a deadline kept in shared storage under "recommendation-limit" as epoch
 * milliseconds, and opens an interstitial ad activity once when the user leaves. onCreate restores
 * or creates the deadline, then starts a one-second CountDownTimer that writes into mTextView.
 * onDestroy cancels the timer.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlaren.apksdrop.MyApplication;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.constant.Constant;

import java.util.Calendar;

public class Recommendation_End extends Activity implements
		View.OnClickListener {
	Button btnOk;
	ImageButton  btnCancel;
	long mInitialTime = DateUtils.DAY_IN_MILLIS;//24 Horas
	CountDownTimer mCountDownTimer;
	TextView mTextView;
	/**
	 * Cleared after the first attempt to open the interstitial, so it is launched at most once per
	 * screen instance.
	 */
	Boolean viewAd=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommendation_end);
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		mTextView = (TextView)findViewById(R.id.countdown);
		Calendar cal = Calendar.getInstance();
		Long now = cal.getTimeInMillis();
		try{
			// The default "a" is not a number, so an unset limit throws and the catch starts a
			// fresh one-day window.
			Long time = Long.parseLong(Constant.getSharedData(this, "recommendation-limit", "a"));
			Log.d("apksdrop", "Leemos: "+time);
			time = time-now;
			Log.d("apksdrop", "pendiente: "+time);
			// A deadline already passed keeps the one-day default. A stored deadline 3 hours ahead
			// gives 10,800,000 ms.
			mInitialTime = time>0?time:mInitialTime;
		}catch (NumberFormatException nfe){
			mInitialTime = DateUtils.DAY_IN_MILLIS;
			Log.d("apksdrop", "Guardamos: "+now+mInitialTime);
		}
		// While a deadline is still pending, this writes back the same deadline. When the deadline
		// was missing or expired, it writes a new one a day ahead.
		Constant.saveSharedData(this, "recommendation-limit", String.valueOf(now+mInitialTime));
		mCountDownTimer = new CountDownTimer(mInitialTime, 1000) {
			StringBuilder time = new StringBuilder();
			
		    @Override
		    public void onTick(long millisUntilFinished) {
		       time.setLength(0);
				// Use days if appropriate
				if (millisUntilFinished > DateUtils.DAY_IN_MILLIS) {
					long count = millisUntilFinished / DateUtils.DAY_IN_MILLIS;
					if (count > 1) {
						time.append(count).append(" days ");
					} else {
						time.append(count).append(" day ");
					}
					millisUntilFinished %= DateUtils.DAY_IN_MILLIS;
				}

				time.append(DateUtils.formatElapsedTime(Math.round(millisUntilFinished / 1000.0d)));
				mTextView.setText(time.toString());
		    }

		    @Override
		    public void onFinish() {
		        mTextView.setText(DateUtils.formatElapsedTime(0));
		    }
		}.start();
		InterstitialAds.adCaching(this);
	}
	@Override
	public void onClick(View v) {
		if(v==btnOk || v==btnCancel){
			if(viewAd){
				try{
					// If launching fails, the error is logged and the screen closes. The finally
					// block clears viewAd even then.
					startActivity(new Intent(MyApplication.getAppContext(), InterstitialAds.class));
				}catch(Exception e){
					Log.d("apksdrop", "ERROR AL CARGAR ACTIVITY INTERSTITIAL:"+e.getMessage());
					finish();
					return;
				}finally{
					viewAd=false;
				}
			}
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from updating the text view after the activity is destroyed.
		mCountDownTimer.cancel();
	}
	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity first. The interstitial is started afterwards,
		// at most once.
		super.onBackPressed();
		if(viewAd){
			try{
				startActivity(new Intent(MyApplication.getAppContext(), InterstitialAds.class));
			}catch (Exception e){
				finish();
			}finally{
				viewAd=false;
			}
		}
	}
}
