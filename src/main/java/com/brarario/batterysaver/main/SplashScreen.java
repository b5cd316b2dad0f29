/*
 * Shows the splash layout while it fetches a remote ad and promotion configuration through
 * Retrofit, then opens the next screen. The asynchronous response is copied into static lists in
 * Common and AllAdsKeyPlace and into AppPrefrence before startMainActivity runs, so
 * MobileAds.initialize and the next screen read the new values. Every outcome of the request
 * (success, an exception while reading it, or network failure) ends in startMainActivity. After a
 * delay it starts SkipActivity when Common.crossPlatformData holds entries and StartActivity
 * otherwise, carrying a recognised notification action from the launching intent.
 */
package com.brarario.batterysaver.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarario.batterysaver.AD.APIClient;
import com.brarario.batterysaver.AD.APIInterface;
import com.brarario.batterysaver.AD.AccountwiseApp;
import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.AllHotlink;
import com.brarario.batterysaver.AD.AppPrefrence;
import com.brarario.batterysaver.AD.Common;
import com.brarario.batterysaver.AD.CrossPlatformDatum;
import com.brarario.batterysaver.AD.JsonData;
import com.brarario.batterysaver.AD.SdkMainModel;
import com.brarario.batterysaver.AD.SkipActivity;
import com.brarario.batterysaver.AD.StartActivity;
import com.brarario.batterysaver.AD.VideoAd;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.main.reminder.ReminderNotification;
import com.brarario.batterysaver.utils.LocaleHelper;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity {
    private Animation slashAnimation;
    public TextView splashScreenTitle;
    /**
     * intent is the single outgoing intent: its action may be set at once, while its target class
     * is set later by the delayed runnable that starts it. launchIntent keeps the intent this
     * activity was started with.
     */
    Intent intent = new Intent(),launchIntent;
    public static final String EXTRA_NEED_AD = "need_ad";

    AppPrefrence appPrefrence;
    List<AccountwiseApp> accountwiseAppArrayList;
    List<AllHotlink> hotlinkArrayList;
    List<VideoAd> videoAdsArrayList=new ArrayList<>();
    List<CrossPlatformDatum> crossPlatformDatumList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleHelper.onAttach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Hides the system navigation bar while the splash is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // appPrefrence must exist before the request starts, because both callbacks and
        // startMainActivity use it; getSDkData is the only path from here to the next screen.
        appPrefrence = new AppPrefrence(SplashScreen.this);
        launchIntent = getIntent();
        getSDkData();
    }



    /**
     * Called from each callback path of getSDkData. MobileAds is initialised with the AdMob app ID
     * from AppPrefrence; on success onResponse has just written it, otherwise the value stored by
     * an earlier run is used.
     */
    private void startMainActivity() {

        MobileAds.initialize(SplashScreen.this, appPrefrence.getAM_AppID());
        // The delay is 4000 ms when Common reports a network connection and 2000 ms otherwise, so
        // after an offline failure the next screen opens about two seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // A non-empty list means at least one cross-platform, hotlink or account-wise
                // entry is present, and SkipActivity is shown. If onResponse cleared the list and
                // found nothing, StartActivity opens instead.
                if (Common.crossPlatformData!=null && Common.crossPlatformData.size()!=0){
                    intent.setClass(SplashScreen.this, SkipActivity.class);
                    startActivity(intent);
                    // finish removes the splash, so Back from the next screen does not return to
                    // it.
                    finish();
                }else {
                    // The extra my_boolean_key is set to false only on this branch.
                    intent.setClass(SplashScreen.this, StartActivity.class).putExtra("my_boolean_key", false);
                    startActivity(intent);
                    finish();
                }
            }
        }, Common.isNetworkConnected(SplashScreen.this) ? 4000 : 2000);

        // launchIntent is the intent the splash was started with. A known notification action maps
        // to a StartupAction and is copied onto intent, which the runnable above starts; an unknown
        // or absent action leaves it null and nothing is copied.
        if (launchIntent != null && launchIntent.getAction() != null) {
            // This block runs right after postDelayed has only queued the runnable. The action is
            // therefore already on intent when the runnable fires seconds later.
            StartupAction startupAction = null;
            // A String switch compares with equals. A null action is excluded by the check above,
            // because switching on null would throw.
            switch (launchIntent.getAction()) {
                case ReminderNotification.LARGE_FILES_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_LARGE_FILES;
                    break;
                case ReminderNotification.DUPLICATED_PHOTOS_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_DUPLICATED_PHOTOS;
                    break;
                case ReminderNotification.CPU_COOLER_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_CPU_COOLER;
                    break;
                case ReminderNotification.JUNK_NOTIFICATION_ACTION_TYPE:
                    startupAction = StartupAction.OPEN_JUNK_CLEANER;
            }

            if (startupAction != null) {
                intent.setAction(launchIntent.getAction());
            }
        }
    }
    private void getSDkData() {

        // enqueue runs the request asynchronously, so onCreate returns at once and the splash
        // stays up until a callback calls startMainActivity.
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.doGetListResources().enqueue(new Callback<SdkMainModel>() {
            @Override
            public void onResponse(Call<SdkMainModel> call, Response<SdkMainModel> response) {

                try {

                    // The shared lists are cleared first so that a repeat launch does not append
                    // duplicates. If a later step throws, the catch still navigates with whatever
                    // was filled so far. For example, a null body throws on the next line and
                    // leaves crossPlatformData empty, so StartActivity opens.
                    Common.crossPlatformData.clear();
                    Common.sdkAdData.clear();
                    AllAdsKeyPlace.videoAds.clear();
                    crossPlatformDatumList = response.body().getCrossPlatformData();
                    hotlinkArrayList = response.body().getAllHotlink();
                    accountwiseAppArrayList = response.body().getAccountwiseApp();
                    videoAdsArrayList = response.body().getVideoAds();
                    // Order in Common.crossPlatformData is cross-platform entries first, then
                    // hotlinks, then account-wise apps, filled anew from each configuration.
                    if (crossPlatformDatumList != null && crossPlatformDatumList.size() != 0) {
                        for (int i = 0; i < crossPlatformDatumList.size(); i++) {

                            // Each source entry is copied field by field into a new
                            // CrossPlatformDatum, so all three source types end up as one element
                            // type.
                            CrossPlatformDatum crossPlatformDatum = new CrossPlatformDatum();
                            crossPlatformDatum.setAppName(crossPlatformDatumList.get(i).getAppName());
                            crossPlatformDatum.setLogo(crossPlatformDatumList.get(i).getLogo());
                            crossPlatformDatum.setPackageName(crossPlatformDatumList.get(i).getPackageName());
                            crossPlatformDatum.setPromoBanner(crossPlatformDatumList.get(i).getPromoBanner());
                            crossPlatformDatum.setShortDiscription(crossPlatformDatumList.get(i).getShortDiscription());
                            Common.crossPlatformData.add(crossPlatformDatum);
                        }
                    }
                    if (hotlinkArrayList != null && hotlinkArrayList.size() != 0) {
                        for (int i = 0; i < hotlinkArrayList.size(); i++) {

                            CrossPlatformDatum crossPlatformDatum = new CrossPlatformDatum();
                            crossPlatformDatum.setAppName(hotlinkArrayList.get(i).getAppName());
                            crossPlatformDatum.setLogo(hotlinkArrayList.get(i).getLogo());
                            crossPlatformDatum.setPackageName(hotlinkArrayList.get(i).getPackageName());
                            crossPlatformDatum.setPromoBanner(hotlinkArrayList.get(i).getPromoBanner());
                            crossPlatformDatum.setShortDiscription(hotlinkArrayList.get(i).getShortDiscription());
                            // Only the first two hotlinks also go to Common.sdkAdData, as the same
                            // object held in both lists. With five hotlinks, sdkAdData gets
                            // indices 0 and 1 and crossPlatformData gets all five.
                            if (i<2) {
                                Common.sdkAdData.add(crossPlatformDatum);
                            }
                            Common.crossPlatformData.add(crossPlatformDatum);
                        }
                    }
                    if (accountwiseAppArrayList != null && accountwiseAppArrayList.size() != 0) {
                        for (int i = 0; i < accountwiseAppArrayList.size(); i++) {

                            CrossPlatformDatum crossPlatformDatum = new CrossPlatformDatum();
                            crossPlatformDatum.setAppName(accountwiseAppArrayList.get(i).getAppName());
                            crossPlatformDatum.setLogo(accountwiseAppArrayList.get(i).getLogo());
                            crossPlatformDatum.setPackageName(accountwiseAppArrayList.get(i).getPackageName());
                            crossPlatformDatum.setPromoBanner(accountwiseAppArrayList.get(i).getPromoBanner());
                            crossPlatformDatum.setShortDiscription(accountwiseAppArrayList.get(i).getShortDiscription());
                            Common.crossPlatformData.add(crossPlatformDatum);
                        }
                    }



                    // A null jsonData throws here and skips every preference write below.
                    // startMainActivity then initialises MobileAds with the previously stored app
                    // ID.
                    JsonData jsonData = response.body().getJsonData();
                    Common.CF = jsonData.getCF();
                    Common.CURL = jsonData.getCURL();
                    appPrefrence.setAds_On_Off(response.body().getAdsShowFlag());
                    appPrefrence.setAM_FB_Priority(jsonData.getAMFBPriority());
                    appPrefrence.setAM_AppID(jsonData.getAMAPPID());
                    appPrefrence.setAM_INTERTITIAL(jsonData.getAMINTERSTITIAL());
                    appPrefrence.setAM_BETA(jsonData.getAMBETA());
                    appPrefrence.setAM_NATIVE_BIG_HOME(jsonData.getAMNATIVE());
                    appPrefrence.setAM_RECT_BIG_HOME(jsonData.getAMRECTANGLE());
                    appPrefrence.setAM_Adaptive_Banner(jsonData.getAMBANNER());
                    appPrefrence.setFB_AppID(jsonData.getFBAppID());
                    appPrefrence.setFB_INTERTITIAL(jsonData.getFBINTERSTITIAL());
                    appPrefrence.setFB_NATIVE_BIG_HOME(jsonData.getFBNATIVE());
                    appPrefrence.setFB_Native_Banner_HOME(jsonData.getFBNATIVEBANNER());
                    appPrefrence.setFB_RECT_BIG_HOME(jsonData.getFBRECTANGLE());
                    appPrefrence.setFB_BANNER_HOME(jsonData.getFBBANNER());

                    // A null video list is skipped and an empty one adds nothing; either way
                    // AllAdsKeyPlace.videoAds stays cleared.
                    if (videoAdsArrayList != null) {

                        for (int i = 0; i < videoAdsArrayList.size(); i++) {
                            VideoAd videoModel = new VideoAd();
                            videoModel.setAppName(videoAdsArrayList.get(i).getAppName());
                            videoModel.setAppLogo(videoAdsArrayList.get(i).getAppLogo());
                            videoModel.setAppDescription(videoAdsArrayList.get(i).getAppDescription());
                            videoModel.setVideoUrl(videoAdsArrayList.get(i).getVideoUrl());
                            videoModel.setVideoSkipTime(videoAdsArrayList.get(i).getVideoSkipTime());
                            videoModel.setAppDownloadLink(videoAdsArrayList.get(i).getAppDownloadLink());
                            videoModel.setVideoRatio(videoAdsArrayList.get(i).getVideoRatio());
                            videoModel.setAppRating(videoAdsArrayList.get(i).getAppRating());
                            videoModel.setReviewUser(videoAdsArrayList.get(i).getReviewUser());
                            videoModel.setDownloads(videoAdsArrayList.get(i).getDownloads());

                            AllAdsKeyPlace.videoAds.add(videoModel);

                        }

                    }
                    // Interstitial loading is requested after the preferences above are written
                    // and before navigation starts.
                    AllAdsKeyPlace.LoadInterstitialAds(SplashScreen.this);
                    startMainActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                    startMainActivity();
                }


            }

            @Override
            public void onFailure(Call<SdkMainModel> call, Throwable t) {
                // String.valueOf turns a null message into the text null for the log. The next
                // screen then opens just as on success.
                Log.e("SDKError", String.valueOf(t.getMessage()));
                startMainActivity();
            }
        });
    }
}
