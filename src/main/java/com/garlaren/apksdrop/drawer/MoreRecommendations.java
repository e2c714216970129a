/*
 * Runs a screen that shows how long the user must wait before more recommendations, and offers a
 * rewarded video to skip the wait. onCreate turns a stored deadline into a remaining time, stores
 * the deadline again and drives a per-second countdown that formatCounter renders. Chartboost is
 * started and asked to cache a rewarded video; the loading flag decides whether videoLoading shows
 * or hides a progress dialog, and a 10-second timer caps the wait. Closing the video after
 * completing it runs _onRewarded, which resets the saved limits and restarts MainActivity; closing
 * it otherwise just finishes this screen.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.ads.mediation.chartboost.ChartboostAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garlaren.apksdrop.MainActivity;
import com.garlaren.apksdrop.MyApplication;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.ProgressHUD;

import java.util.Calendar;

/**
 * Listens both to its own buttons and to AdMob rewarded video events; Chartboost events arrive
 * through the chartboostDelegate field instead.
 */
public class MoreRecommendations extends Activity implements View.OnClickListener, RewardedVideoAdListener {

    ProgressHUD mProgressHUD;
    CountDownTimer cTimer;
    Button btnGetMore;
    ImageButton btnCancel;
    TextView mTextView;
    /**
     * Defaults to 86,400,000 ms (24 hours); onCreate keeps it only when no future deadline is
     * stored.
     */
    long mInitialTime = 24 * 60 * 60 * 1000;
    private RewardedVideoAd mAd;
    /**
     * Read by videoLoading to decide whether to show or hide the dialog, so callers set it before
     * calling videoLoading.
     */
    private boolean mIsRewardedVideoLoading=false;
    /**
     * Held around the flag in loadRewardedVideoAd and the AdMob load callbacks.
     */
    private final Object mLock = new Object();
    /**
     * Only didCompleteRewardedVideo sets it; the dismiss and close callbacks read it to choose
     * between rewarding and finishing.
     */
    public boolean userIsRewarded = false;
    CountDownTimer mCountDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_recommendations);

        btnGetMore = (Button) findViewById(R.id.btnGetMore);
        btnGetMore.setOnClickListener(this);
        btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.countdown);

        // Mostramos el tiempo pendiente
        Calendar cal = Calendar.getInstance();
        Long now = cal.getTimeInMillis();
        Long time;
        try{
             // A value that does not parse, such as the "a" passed as default, throws, and the
             // catch starts a full 24-hour window.
             time = Long.parseLong(Constant.getSharedData(this, "recommendation-limit", "a"));
            Log.d("apksdrop", "Leemos: "+time);
            time = time - now;
            Log.d("apksdrop", "pendiente: "+time);
            // Remaining time is kept only while positive: a deadline 3,600,000 ms ahead gives one
            // hour, while a past deadline or the "0" written by _onRewarded gives a negative value
            // and a fresh 24 hours.
            mInitialTime = (time>0?time:mInitialTime);
        } catch (NumberFormatException e) {
            mInitialTime = 24 * 60 * 60 * 1000;
            Log.d("apksdrop", "Guardamos: "+now+mInitialTime);
        }

        // When a deadline was still ahead, now plus the remaining time rewrites that same
        // deadline; otherwise this stores a new one 24 hours out.
        Constant.saveSharedData(this, "recommendation-limit", ""+(now+mInitialTime)); // Próxima hora permitida


        mCountDownTimer = new CountDownTimer(mInitialTime, 1000) {
            StringBuilder time = new StringBuilder();

            @Override
            public void onTick(long millisUntilFinished) {
                // reuse previous string builder
                time.setLength(0);
                // more than a day left
                if (millisUntilFinished > DateUtils.DAY_IN_MILLIS) {
                    // Example: 90,061,000 ms is above one day, so days is 1, "1 day " is appended,
                    // and the remainder of 3,661,000 ms is formatted as 1:01:01. Exactly one day
                    // is not above the limit and shows as 24:00:00.
                    long days = millisUntilFinished / DateUtils.DAY_IN_MILLIS;
                    if (days > 1) {
                        time.append(days).append(" days ");
                    } else {
                        time.append(days).append(" day ");
                    }
                    millisUntilFinished %= DateUtils.DAY_IN_MILLIS;
                }
                time.append(DateUtils.formatElapsedTime(Math.round((double) millisUntilFinished / 1000.0))); // final time format always HH:MM:SS

                formatCounter(time.toString());
            }

            @Override
            public void onFinish() {
                // Shows a zero time, 00:00, once the countdown ends.
                formatCounter(DateUtils.formatElapsedTime(0));
            }
        }.start();

        Splash.setLocale(this);

        Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.onCreate(this);

        Chartboost.setDelegate(chartboostDelegate);
        Chartboost.cacheRewardedVideo("Default");

        // Caching runs in the background, so this check can find nothing yet; raising the flag
        // before videoLoading makes it show the dialog, which didCacheRewardedVideo,
        // didFailToLoadRewardedVideo or the 10-second timer later hides.
        if (!Chartboost.hasRewardedVideo("Default") && !mIsRewardedVideoLoading) {
            mIsRewardedVideoLoading = true;
            videoLoading(); // Si no está en caché, lanzamos carga con avisos
        } else {
            mIsRewardedVideoLoading = false;
        }

        userIsRewarded = false;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is closed on rotation and the flag cleared; the 10-second timer still runs,
        // and its later dismiss call is wrapped in a try.
        if (mProgressHUD!=null)
            try {
                mIsRewardedVideoLoading = false;
                mProgressHUD.dismiss(); // Cerramos ventana de carga al girar la pantalla
            } catch (Exception e) {
                // Ignoramos errores al cerrar la ventana
            }
    }

    private void loadRewardedVideoAd() {
    // The lock and the flag keep a second call from starting another load while one is pending;
    // the flag stays true until an AdMob load callback or the timer clears it.
    synchronized(mLock) {
        if (!mIsRewardedVideoLoading) {
            mIsRewardedVideoLoading = true;
            videoLoading();
            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);
            // Attaches the Chartboost adapter's extras to the AdMob request for mediation.
            Bundle loc = new ChartboostAdapter.ChartboostExtrasBundleBuilder().build();
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(ChartboostAdapter.class, loc).build();
            mAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID", adRequest);
        }
    }
    }

    /**
     * Replaces the "@" placeholder of the wait_for_rec string with the time and enlarges just that
     * part. Example: for "Wait @ more" and "1:01:01", indDiv is 5 and the span covers 5 to 12.
     * When "@" is missing or at index 0, the text is left unchanged.
     */
    private void formatCounter(String time) {
        String str = getString(R.string.wait_for_rec);
        int indDiv = str.indexOf("@");
        if (indDiv>0) {
            str = str.replace("@", time);
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            ssb.setSpan(new AbsoluteSizeSpan(18), indDiv, indDiv + time.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mTextView.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {


        @Override
        public void didCacheRewardedVideo(String location) {
            // Only acts while a load is pending; clearing the flag first makes videoLoading take
            // its hide branch.
            if (mIsRewardedVideoLoading) {
                mIsRewardedVideoLoading = false;
                videoLoading(); // cierra la ventana de carga
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            if (mIsRewardedVideoLoading) {
                mIsRewardedVideoLoading = false;
                videoLoading(); // cierra la ventana de carga
            }
        }


        @Override
        public void didDismissRewardedVideo(String location) {
            // The dismiss and close callbacks apply the same rule: a completed video grants the
            // reward, and anything else leaves the screen.
            if (userIsRewarded) _onRewarded();
            else finish();
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            if (userIsRewarded) _onRewarded();
            else finish();
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Log.d("Ads", "didCompleteRewardedVideo - " + reward);
            userIsRewarded = true;
        }

    };

    public void onClick(View v) {
        if (v == btnGetMore) {
            // Plays the video only when one is cached; otherwise a new caching request is made and
            // the screen closes, so the user can retry later.
            if (Chartboost.hasRewardedVideo("Default")) {
                Chartboost.showRewardedVideo("Default");
                Splash.traceAnalytics("MasRecomendaciones", "videoMostrado");
            }
            else {
                Chartboost.cacheRewardedVideo("Default");
                Splash.traceAnalytics("MasRecomendaciones", "videoNoDisponible");
                finish();
            }
        } else if (v == btnCancel){
            Splash.traceAnalytics("MasRecomendaciones", "cancelar");
            finish();
        }
    }

    private void videoLoading() {


        // With the flag set, shows a progress dialog and starts a 10-second timer; with it
        // cleared, cancels that timer and closes the dialog if one was shown.
        if (mIsRewardedVideoLoading) {
            mProgressHUD = ProgressHUD.show(this, "", true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Nothing to do here
                }
            });
            cTimer = new CountDownTimer(10000, 1000) { // Máximo de 10 segundos de espera
                public void onTick(long millisUntilFinished) {}

                public void onFinish() {
                    try {

                        if (mProgressHUD!=null) mProgressHUD.dismiss();
                        mIsRewardedVideoLoading = false;
                        // When the wait runs out with nothing cached, another caching request is
                        // made before the user presses the button.
                        if (!Chartboost.hasRewardedVideo("Default")) {
                            Chartboost.cacheRewardedVideo("Default");
                        }
                    } catch (Exception e) {
                        // Ignoramos errores al cerrar la ventana
                    }
                }
            };
            cTimer.start();
        } else {

            if (mProgressHUD!=null) try {
                if (cTimer!=null) cTimer.cancel();
                mProgressHUD.dismiss();
            } catch (Exception e) {
                // Ignoramos errores al cerrar la ventana
            }
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        _onRewarded();
    }

    /**
     * Writing "0" as the limit makes the next onCreate compute a negative remaining time and start
     * a fresh 24-hour window; the other saved values and Savedata fields are reset before
     * MainActivity is restarted.
     */
    private void _onRewarded() {
        Constant.saveSharedData(MyApplication.getAppContext(), "bloqueRecomendaciones", "2");
        Constant.saveSharedData(MyApplication.getAppContext(), "recommendation-limit", "0");
        Savedata.pro = 17;
        Savedata.recommendations_mode = 0;
        Savedata.recommendations = null;
        Constant.saveSharedData(MyApplication.getAppContext(), "nRecomendacionesPorVer", "-1");
        // NEW_TASK with CLEAR_TASK discards the existing task, so MainActivity starts fresh as its
        // only activity; the application context is used, which requires NEW_TASK.
        startActivity(new Intent(MyApplication.getAppContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Splash.traceAnalytics("MasRecomendaciones", "usuarioRecompensado");
        finish();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(this, "onRewardedVideoAdLeftApplication",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Toast.makeText(this, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Both AdMob load results clear the flag under the lock and close the dialog; the toasts
        // only report the event.
        synchronized(mLock) {
            mIsRewardedVideoLoading = false;
            videoLoading();
        }
        Toast.makeText(this, "onRewardedVideoAdFailedToLoad - " + errorCode,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        synchronized(mLock) {
            mIsRewardedVideoLoading = false;
            videoLoading();
        }
        Toast.makeText(this, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Toast.makeText(this, "onRewardedVideoAdOpened", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoStarted() {
        Toast.makeText(this, "onRewardedVideoStarted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Call the 'start' method in the Activity's 'onStart' method
        Chartboost.onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Call the 'resume' method in the Activity's 'onResume' method
        Chartboost.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Call the 'pause' method in the Activity's 'onPause' method
        Chartboost.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Call the 'stop' method in the Activity's 'onStop' method
        Chartboost.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so that no later tick or finish touches this activity's views
        // or dialog after it is destroyed.
        mCountDownTimer.cancel();
        if (cTimer!=null) cTimer.cancel();
        // Call the 'destroy' method in the Activity's 'onDestroy' method
        Chartboost.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // The event is recorded even when Chartboost consumes the press.
        Splash.traceAnalytics("MasRecomendaciones", "back");

        // Call the 'onBackPressed' method in the Activity's 'onBackPressed' method
        // If a Chartboost view exists, close it and return
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }
}
