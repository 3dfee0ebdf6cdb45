/*
 * Runs the app's launch screen: it loads the background, light and sound catalogs into their
 * singleton helpers, updates gift dates and store purchases, and may show an interstitial ad
 * before it opens the tutorial or the main screen. The steps form one chain. init starts a
 * background thread that parses the JSON and requests gift data, and that request's success or
 * error leads to consumeEverything and then runIabHelper. The inventory callback calls
 * loadAndShowInterstitial, and each ad outcome or the timeout ends in jumpToMainActivity. Store or
 * network failures show a dialog whose OK button resumes the chain at the ad step.
 */
package com.synetra.nightlight.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.synetra.nightlight.R;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.debugging.VersionTracking;
import com.synetra.nightlight.entities.EGift;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.global.App;
import com.synetra.nightlight.helpers.HBrightness;
import com.synetra.nightlight.helpers.HSensorAndTimer;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.iab.NoAds;
import com.synetra.nightlight.iab.readonlyutils.IabHelper;
import com.synetra.nightlight.iab.readonlyutils.IabResult;
import com.synetra.nightlight.iab.readonlyutils.Inventory;
import com.synetra.nightlight.iab.readonlyutils.Purchase;
import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;
import com.synetra.nightlight.ioslike.dialog.interfaces.IIosLikeDialogListener;
import com.synetra.nightlight.jsondata.HGifts;
import com.synetra.nightlight.jsondata.entities.EBackgrounds;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.jsondata.entities.ELights;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.entities.ESounds;
import com.synetra.nightlight.jsondata.entities.EVersions;
import com.synetra.nightlight.jsondata.entities.Gifts;
import com.synetra.nightlight.jsondata.helpers.HBackgrounds;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.jsondata.helpers.HVersions;
import com.synetra.nightlight.services.SwipeAwayDetectionService;
import com.synetra.nightlight.utils.UBitmap;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UGson;
import com.synetra.nightlight.utils.UMisc;
import com.synetra.nightlight.utils.UNetwork;
import com.synetra.nightlight.utils.UPersistent;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UString;
import com.synetra.nightlight.ws.WsBuilder;
import com.synetra.nightlight.ws.interfaces.ResponseListener;
import com.google.ads.mediation.flurry.FlurryAdapterExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements IIosLikeDialogListener so that the OK button of the store-unavailable dialog can
 * carry startup on to the ad step.
 */
public class ASplashscreen extends ABase implements IIosLikeDialogListener {

    public static final String SHARED_PREF_FIRST_APP_RUN = "first_app_run";
    /**
     * Preference key under which setCurrentLocale saves the device language; init reads it back on
     * the next launch.
     */
    private final String SHARED_PREF_PREV_LOCALE_OF_DEVICE = "prev_locale_of_device";

    /**
     * Language saved on the previous launch, read once in init. When UString.stringExists rejects
     * it, isNewLocale reports true, so a first run reads the bundled raw JSON instead of stored
     * files.
     */
    private String mPrevLocaleOfDevice = null;
    /**
     * The bitmaps of these three views are recycled through UBitmap in onDestroy.
     */
    private ImageView sheep_image, background_image, bottom_text_image;
    /**
     * Shared dialog built in init. consumeEverything may replace it, and
     * displayAppStoreUnavailableDialog reuses it through reset but skips showing anything while it
     * is still null.
     */
    private IosLikeDialog mDialog;
    /**
     * Created in runIabHelper. onDestroy disposes it and sets it to null, and
     * mGotInventoryListener checks for that null to detect a query finishing after the activity
     * was destroyed.
     */
    private IabHelper mIabHelper;
    /**
     * Width of the sheep view as a share of the portrait screen width: on a screen 1080 px wide,
     * 1080 * 0.8 gives 864 px.
     */
    private final float SHEEP_WIDTH_FRAC = .8f;
    /**
     * Minimum time the splash stays visible, measured from mStartTimestamp inside
     * jumpToMainActivity.
     */
    private final int SPLASHSCREEN_DELAY_MS = 500;
    /**
     * Set in init just before parsing starts; jumpToMainActivity subtracts it from the current
     * time to work out the remaining delay.
     */
    private long mStartTimestamp;

    // if we are going to show interstitial, we have some maximum time for doing that
    private final int INTERSTITIAL_REQUEST_TIMEOUT_MS = 15000;
    private boolean mAdFinishedLoading = false; // set once the interstitial has loaded or failed to load
    /**
     * mInterstitialRequestMadeTimestamp is set right before the ad request. While it is still 0,
     * analyticsInterstitial sends nothing.
     */
    private long mInterstitialRequestMadeTimestamp = 0, mInterstitialRequestFinishedTimestamp = 0;
    private InterstitialAd mInterstitial;
    /**
     * Built during construction, so it posts to the thread that created the activity.
     * loadAndShowInterstitial arms it and adFinishedLoading cancels it.
     */
    private Handler mAdRequestTimeoutHandler = new Handler();
    /**
     * Runs when no load or failure callback arrived within INTERSTITIAL_REQUEST_TIMEOUT_MS. It
     * does nothing if no ad object was ever created.
     */
    private Runnable mAdRequestTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("AD TIMEOUT: timeout expired");
            if(mInterstitial != null){
                // Detaching the listener stops a late onAdLoaded, onAdFailedToLoad or onAdClosed
                // from calling jumpToMainActivity a second time.
                mInterstitial.setAdListener(null);
                // Reports the full 15000 ms, which analyticsInterstitial turns into 15 seconds.
                // That still falls inside its allowed range, so the event is sent.
                analyticsInterstitial(INTERSTITIAL_REQUEST_TIMEOUT_MS);
                // Passing true puts AMain.BUNDLE_SHOW_AD on the next screen's intent.
                jumpToMainActivity(true);
            }
        }
    };

    // when true, a dialog on startup offers to consume all bought products
    public static boolean CONSUME_ALL_PRODUCTS_ON_STARTUP = false;

    /******************************************************** LIFE CYCLE */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check if we got some intent data we want to analyse with GoogleAnalytics
        try{
            // Campaign parameters from a deep-link URI are sent as a screen view on the
            // application's tracker. Any exception is logged to Crashlytics, and startup goes on
            // as normal.
            if (getIntent() != null) {
                Uri deeplinkData = getIntent().getData();
                if (deeplinkData != null){
                    ((App) getApplication()).getTracker().send(new HitBuilders.ScreenViewBuilder()
                            .setCampaignParamsFromUrl(deeplinkData.toString())
                            .build());
                }
            }
        }                                          catch (Exception e){
            Crashlytics.logException(e);
        }

        // When this activity is not the root of its task, it was started on top of an existing
        // task. It then finishes at once, and none of the startup chain runs.
        if (!isTaskRoot()) {
            System.out.println("Task :: NOT root");
            finish();
        } else {
            System.out.println("Task :: IS root");
            setContentView(R.layout.a_splashscreen);
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling after dispose matters: the inventory listener treats a null helper as disposed
        // and does not touch the catalogs.
        if(mIabHelper != null)
            mIabHelper.dispose(); // dispose and everything what has been done inside inapp, must be called
        mIabHelper = null;
        // Frees the three splash bitmaps and then asks for a garbage collection.
        UBitmap.recycleBitmap(sheep_image);
        UBitmap.recycleBitmap(background_image);
        UBitmap.recycleBitmap(bottom_text_image);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the splash. Callbacks still pending check UMisc.isContextInvalid
        // before they act.
        finish();
    }

    /******************************************************** MAIN */

    private void init() {
        // Wires up the views and then starts the background chain; every later step runs from
        // callbacks started here.
        sheep_image = (ImageView) findViewById(R.id.a_splashscreen_sheep);
        background_image = (ImageView) findViewById(R.id.a_splashscreen_background);
        bottom_text_image = (ImageView) findViewById(R.id.a_splashscreen_bottom_text);
        // The connection type is logged and SwipeAwayDetectionService is started before any
        // parsing.
        analyticsConnectionType();
        startService(new Intent(this, SwipeAwayDetectionService.class));
        mStartTimestamp = System.currentTimeMillis();
        // This must be read before the thread below starts, because parseBackgrounds, parseLights
        // and parseSounds all call isNewLocale.
        mPrevLocaleOfDevice = UPersistent.getString(this, SHARED_PREF_PREV_LOCALE_OF_DEVICE);
        VersionTracking.setVersions(this);
        if (sheep_image != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sheep_image.getLayoutParams();
            params.width = (int) (UScreen.getScreenWidthInPortrait(this) * SHEEP_WIDTH_FRAC);
            sheep_image.setLayoutParams(params);
        }
        // The dialog listens to this activity, so its OK button reaches onIosLikeDialogBtnsClick.
        mDialog = new IosLikeDialog().with(findViewById(R.id.ios_like_dialog_main_container)).listen(this);

        // json parsing will be executed in the separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing comes first because the gift loop below walks the lists that parseJsons
                // puts into HSounds and HLights.
                parseJsons();
                // Brightness and sensor/timer settings are restored from persistent storage on
                // this same background thread.
                HBrightness.instance().retrieveFromPersist(ASplashscreen.this);
                HSensorAndTimer.instance().retrieveFromPersist(ASplashscreen.this);
                // The gift request is made for this package name. Both its success path and its
                // error path go on to consumeEverything, but only while the activity is still
                // valid.
                WsBuilder.build(ASplashscreen.this).getGift(new ResponseListener<EGift>() {
                    @Override
                    public void onSuccess(EGift gifts) {
                        if(!UMisc.isContextInvalid(ASplashscreen.this)) {
                            try {
                                long currentMillis = System.currentTimeMillis();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");
                                if (gifts != null && gifts.data != null && gifts.responseOK()) {
                                    // Each sound's gift window is cleared first, then set when its
                                    // SKU is in gifts.data.inapps. For example, with inapps [a,
                                    // b], a sound with SKU b gets start_date and end_date, while
                                    // one with SKU c keeps null.
                                    for (ESound eSound : HSounds.instance().getValues().getSounds()) {
                                        String sku = eSound.getSku(ASplashscreen.this);
                                        eSound.giftStart = null;
                                        eSound.giftEnd = null;
                                        for (String inapp : gifts.data.inapps) {
                                            if (inapp.equals(sku)) {
                                                eSound.giftStart = gifts.data.start_date;
                                                eSound.giftEnd = gifts.data.end_date;
                                                break;
                                            }
                                        }
                                    }
                                    // Lights are matched the same way, so a light no longer listed
                                    // in the response loses any earlier gift window.
                                    for (ELight eLight : HLights.instance().getValues().getLights()) {
                                        String sku = eLight.getSku(ASplashscreen.this);
                                        eLight.giftStart = null;
                                        eLight.giftEnd = null;
                                        for (String inapp : gifts.data.inapps) {
                                            if (inapp.equals(sku)) {
                                                eLight.giftStart = gifts.data.start_date;
                                                eLight.giftEnd = gifts.data.end_date;
                                                break;
                                            }
                                        }
                                    }
                                    // Writes the updated catalogs through HStorage, with the same
                                    // two arguments used after the inventory sync.
                                    HStorage.persistObjectToFile(ASplashscreen.this, 2);
                                    HStorage.persistObjectToFile(ASplashscreen.this, 1);
                                }
                                // Reached whether or not the response carried usable gift data.
                                consumeEverything();
                            }                      catch (SingletonDataUnavailable e) {
                                // When singleton data is unavailable, HSingletonDataUnavailable
                                // ends the app.
                                HSingletonDataUnavailable.instance().exitApplication(ASplashscreen.this);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(!UMisc.isContextInvalid(ASplashscreen.this)) {
                            // A failed gift request only skips the gift update; the store step
                            // still runs.
                            consumeEverything();
                        }
                    }
                }, getPackageName());
            }
        }).start();
    }

    /**
     * Order matters. Versions come first because each catalog parse asks HVersions whether to
     * reload from resources, and gifts come before lights and sounds because those parsers read
     * HGifts.
     */
    private void parseJsons() {
        try {
            parseVersions();
            parseGifts();

            parseBackgrounds();
            try {
                // The validate methods signal missing data with a NullPointerException. The stored
                // file is then deleted, so the second parse finds no file and reads the raw
                // resource. This retry happens only once and is not validated again.
                validateBackgrounds();
            }                       catch (NullPointerException e) {
                removeBackgroundsFile();
                CrashReport.log("OUPS :: retried parsing BACKGROUNDS :: before = " + HBackgrounds.instance().getValues());
                parseBackgrounds();
                CrashReport.log("OUPS :: retried parsing BACKGROUNDS :: after = " + HBackgrounds.instance().getValues());
            }

            // Lights follow the same delete-and-reparse retry as backgrounds.
            parseLights();
            try {
                validateLights();
            }                       catch (NullPointerException e1) {
                removeLightsFile();
                CrashReport.log("OUPS :: retried parsing LIGHTS :: before = " + HLights.instance().getValues());
                parseLights();
                CrashReport.log("OUPS :: retried parsing LIGHTS :: before = " + HLights.instance().getValues());
            }

            // Sounds use the same retry too; after the delete, the second parse reads
            // R.raw.sounds.
            parseSounds();
            try {
                validateSounds();
            }                       catch (NullPointerException e2) {
                CrashReport.log("OUPS :: retried parsing SOUNDS :: before = " + HSounds.instance().getValues());
                removeSoundsFile();
                parseSounds();
                CrashReport.log("OUPS :: retried parsing SOUNDS :: before = " + HSounds.instance().getValues());
            }
        }                       catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication(this);
        }
    }

    /******************************************************** PARSING JSONS */

    private void parseVersions() {
        // Versions are always read from the bundled raw resource, never from storage.
        InputStream jsonInputStream = getResources().openRawResource(R.raw.versions);
        EVersions data = null;
        try {
            data = UGson.jsonToObject(jsonInputStream, EVersions.class);
        }      catch (Exception e) {
            System.out.println("==== PARSE ERROR :: VERSIONS :: " + e.getMessage());
            e.printStackTrace();
            // On a parse error HVersions keeps its current values.
            return;
        }
        HVersions.instance().setValues(this, data);
    }

    private void parseGifts() {
        // Gifts are read only from a stored file. With no file, or on a parse error, HGifts keeps
        // what it held.
        if (HStorage.fileExists(this, "gifts")) {
            InputStream jsonInputStream = HStorage.getInputStreamForFile(this, "gifts");
            Gifts data = null;
            try {
                data = UGson.jsonToObject(jsonInputStream, Gifts.class);
                HGifts.instance().setValues(this, data);
            }      catch (Exception e) {
                System.out.println("==== PARSE ERROR :: GIFTS :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void parseBackgrounds() {
        // Last backgrounds JSON version saved in preferences, or 0 when none is stored. HVersions
        // compares it to decide whether to reload from resources.
        int lastVersionBckgnds = UPersistent.getInt(this, HVersions.SHARED_PREF_LAST_JSONS_VERSION_BCKGNDS, 0);
        InputStream jsonInputStream;

        // The stored file is used only when it exists, HVersions reports no update for
        // backgrounds, and the language is unchanged. Otherwise the raw resource is read.
        if (HStorage.fileExists(this, HStorage.FILE_JSON_BACKGROUNDS)
                && !HVersions.instance().shouldUpdateFromResources(HVersions.BACKGROUNDS, lastVersionBckgnds)
                && !isNewLocale())
            jsonInputStream = HStorage.getInputStreamForFile(this, HStorage.FILE_JSON_BACKGROUNDS);
        else
            jsonInputStream = getResources().openRawResource(R.raw.backgrounds);

        EBackgrounds data = null;
        try {
            data = UGson.jsonToObject(jsonInputStream, EBackgrounds.class);
        }      catch (Exception e) {
            System.out.println("==== PARSE ERROR :: BACKGROUNDS :: " + e.getMessage());
            e.printStackTrace();
        }

        // On a parse error data stays null and is still stored here. validateBackgrounds then sees
        // the null and triggers the retry.
        HBackgrounds.instance().setValues(this, data);
    }

    private void parseLights() {
        int lastVersionLights = UPersistent.getInt(this, HVersions.SHARED_PREF_LAST_JSONS_VERSION_LIGHTS, 0);
        InputStream jsonInputStream;

        // Same rule as backgrounds, and debuggable builds always read the raw resource.
        if (HStorage.fileExists(this, HStorage.FILE_JSON_LIGHTS)
                && !HVersions.instance().shouldUpdateFromResources(HVersions.LIGHTS, lastVersionLights)
                && !isNewLocale() && !UDebug.isDebuggable()) {
            UDebug.log("LIGHT JSON FROM STORAGE");
            jsonInputStream = HStorage.getInputStreamForFile(this, HStorage.FILE_JSON_LIGHTS);
        } else {
            UDebug.log("LIGHT JSON FROM RAW");
            jsonInputStream = getResources().openRawResource(R.raw.night_lights);
        }

        ELights data = null;
        try {
            data = UGson.jsonToObject(jsonInputStream, ELights.class);
        }      catch (Exception e) {
            System.out.println("==== PARSE ERROR :: LIGHTS :: " + e.getMessage());
            e.printStackTrace();
        }
        // When parsing fails, HLights is not updated and keeps its previous values, which
        // validateLights then checks.
        if (data != null) {
            // With a stored list such as [x], a light whose SKU is x gets haveRedeemedGift set to
            // true. An empty list marks nothing and also skips the rebuild below.
            ArrayList<String> lightGifts = HGifts.instance().getLightGifts();
            if (lightGifts != null) {
                if (lightGifts.size() > 0 && data.getLights() != null) {
                    for (ELight eLight : data.getLights()) {
                        if (eLight != null && lightGifts.contains(eLight.getSku(this)))
                            eLight.haveRedeemedGift = true;
                    }
                }
            } else if (data.getLights() != null) { // no stored light gifts yet - build them from the gift fields of ELight
                for (ELight eLight : data.getLights()) {
                    // Each light whose giftExpireEnd is set is marked and registered in HGifts.
                    // The gifts file is written once after the loop, even when no light matched.
                    if (eLight != null && UString.stringExists(eLight.giftExpireEnd)) {
                        eLight.haveRedeemedGift = true;
                        HGifts.instance().setNewLightGift(eLight.getSku(this));
                    }
                }
                HStorage.persistGiftsToFile(this);
            }
            // Stored after the gift flags are set, so HLights holds the marked objects.
            HLights.instance().setValues(this, data);
        }
    }

    private void parseSounds() {
        int lastVersionSounds = UPersistent.getInt(this, HVersions.SHARED_PREF_LAST_JSONS_VERSION_SOUNDS, 0);
        InputStream jsonInputStream;

        // Same rule as lights.
        if (HStorage.fileExists(this, HStorage.FILE_JSON_SOUNDS)
                && !HVersions.instance().shouldUpdateFromResources(HVersions.SOUNDS, lastVersionSounds)
                && !isNewLocale() && !UDebug.isDebuggable()) {
            UDebug.log("SOUND JSON FROM STORAGE");
            jsonInputStream = HStorage.getInputStreamForFile(this, HStorage.FILE_JSON_SOUNDS);
        } else {
            UDebug.log("SOUND JSON FROM RAW");
            jsonInputStream = getResources().openRawResource(R.raw.sounds);
        }

        ESounds data = null;
        try {
            data = UGson.jsonToObject(jsonInputStream, ESounds.class);
        }             catch (Exception e) {
            // On a parse error data stays null and HSounds keeps its previous values.
            System.out.println("==== PARSE ERROR :: SOUNDS" + e.getMessage());
        }
        if (data != null) {
            // Sounds follow the same redeemed-gift rule as lights, using the sound gift list from
            // HGifts.
            ArrayList<String> soundGifts = HGifts.instance().getSoundGifts();
            if (soundGifts != null) {
                if (soundGifts.size() > 0 && data.getSounds() != null) {
                    for (ESound eSound : data.getSounds()) {
                        if (eSound != null && soundGifts.contains(eSound.getSku(this)))
                            eSound.haveRedeemedGift = true;
                    }
                }
            } else if (data.getSounds() != null) { // no stored sound gifts yet - build them from the gift fields of ESound
                for (ESound eSound : data.getSounds()) {
                    if (eSound != null && UString.stringExists(eSound.giftExpireEnd)) {
                        eSound.haveRedeemedGift = true;
                        HGifts.instance().setNewSoundGift(eSound.getSku(this));
                    }
                }
                HStorage.persistGiftsToFile(this);
            }
            HSounds.instance().setValues(this, data);
        }
    }

    /**
     * Throws NullPointerException when the values object or its list is null, and parseJsons
     * catches it to retry. A SingletonDataUnavailable from the getter ends the app instead.
     */
    private void validateBackgrounds() throws NullPointerException {
        try {
            if (HBackgrounds.instance().getValues() == null) {
                throw new NullPointerException();
            }

            if (HBackgrounds.instance().getValues().getBackgrounds() == null) {
                throw new NullPointerException();
            }
        }    catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication(this);
        }
    }

    /**
     * Same check as validateBackgrounds, applied to HLights.
     */
    private void validateLights() throws NullPointerException {
        try {
            if (HLights.instance().getValues() == null) {
                throw new NullPointerException();
            }

            if (HLights.instance().getValues().getLights() == null) {
                throw new NullPointerException();
            }
        }    catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication(this);

        }
    }

    /**
     * Same check as validateBackgrounds, applied to HSounds.
     */
    private void validateSounds() throws NullPointerException {
        try {
            if (HSounds.instance().getValues() == null) {
                throw new NullPointerException();
            }

            if (HSounds.instance().getValues().getSounds() == null) {
                throw new NullPointerException();
            }
        }    catch (SingletonDataUnavailable e) {
            HSingletonDataUnavailable.instance().exitApplication(this);

        }
    }

    /**
     * Once the file is deleted, fileExists returns false, so the next parseBackgrounds reads
     * R.raw.backgrounds.
     */
    private void removeBackgroundsFile() {
        HStorage.deleteFile(this, HStorage.FILE_JSON_BACKGROUNDS);
    }

    /**
     * Forces the next parseLights to read R.raw.night_lights.
     */
    private void removeLightsFile() {
        HStorage.deleteFile(this, HStorage.FILE_JSON_LIGHTS);
    }

    /**
     * Forces the next parseSounds to read R.raw.sounds.
     */
    private void removeSoundsFile() {
        HStorage.deleteFile(this, HStorage.FILE_JSON_SOUNDS);
    }

    /*IIosLikeDialogListener*/

    @Override
    public void onIosLikeDialogBtnsClick(int btnStringResID) {
        // Only the OK button continues. After a store failure it still runs the ad step, so
        // startup reaches jumpToMainActivity.
        if (btnStringResID == R.string.reusable_ios_dialog_btn_ok) {
            loadAndShowInterstitial();
        }
    }

    /******************************************************** IN-APP PURCHASING */

    private void consumeEverything() {
        // With the flag set, a warning dialog asks first. Either button goes on to runIabHelper,
        // and button 124 turns the flag off so nothing is consumed.
        if (CONSUME_ALL_PRODUCTS_ON_STARTUP) {
            mDialog = new IosLikeDialog().with(findViewById(R.id.ios_like_dialog_main_container)).header("WARNING !!!").subheader("BE CAREFUL !! CONSUME_ALL_PRODUCTS_ON_STARTUP in ASplashscreen is set to true")
                    .btn(123, "YES. CONSUME ALL", true)
                    .btn(124, "NO. DO NOT CONSUME").listen(new IIosLikeDialogListener() {
                @Override
                public void onIosLikeDialogBtnsClick(int btnStringResID) {
                    if (btnStringResID == 124)
                        CONSUME_ALL_PRODUCTS_ON_STARTUP = false;
                    runIabHelper();
                }
            }).show();
        } else {
            runIabHelper();
        }
    }

    private void runIabHelper() {
        // Without a network the store is never queried, and the chain waits for the dialog's OK
        // button.
        if (!UNetwork.isNetworkAvailable(this)) {
            displayAppStoreUnavailableDialog();
            System.out.println("=== IAB ERROR :: NO NETWORK");
            return;
        }
        try {
            // The helper is built with a base64 public key string and set up asynchronously.
            mIabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // Setup can finish after the activity is gone, so an invalid context stops the
                    // chain here.
                    if (UMisc.isContextInvalid(ASplashscreen.this)) return;
                    if (!result.isSuccess()) {
                        System.out.println("=== IAB ERROR :: CONNECTION :: " + result);
                        displayAppStoreUnavailableDialog();
                    } else {
                        // The query covers the SKUs from HSounds.createSkuList and
                        // HLights.createSkuList plus the no-ads SKU, which is also the purchase
                        // consumed later.
                        List<String> moreSkusLights = new ArrayList<String>();
                        moreSkusLights.addAll(HSounds.instance().createSkuList(ASplashscreen.this, true));
                        moreSkusLights.addAll(HLights.instance().createSkuList(ASplashscreen.this, true));
                        moreSkusLights.add("bipfun.nightlight.noad");
                        try {
                            // A crash inside the query thread and an IllegalStateException from
                            // this call both show the store-unavailable dialog.
                            mIabHelper.queryInventoryAsync(true, moreSkusLights, mGotInventoryListener, new Thread.UncaughtExceptionHandler() {
                                public void uncaughtException(Thread th, Throwable ex) {
                                    System.out.println("=== IAB ERROR :: query inventory crashed :: " + ex.getMessage());
                                    displayAppStoreUnavailableDialog();
                                }
                            });
                        }catch (IllegalStateException e) {
                            displayAppStoreUnavailableDialog();
                        }
                    }
                }
            });
        } catch (NullPointerException npe) {
            // Exceptions thrown while building or starting the helper are handled the same way,
            // unless the activity is already invalid.
            if (UMisc.isContextInvalid(this)) return;
            System.out.println("=== IAB ERROR :: query inventory crashed :: " + npe.getMessage());
            displayAppStoreUnavailableDialog();
        } catch (IllegalArgumentException illegal) {
            if (UMisc.isContextInvalid(this)) return;
            System.out.println("=== IAB ERROR :: query inventory crashed :: " + illegal.getMessage());
            displayAppStoreUnavailableDialog();
        }
    }

    // runs on UI thread
    private void displayAppStoreUnavailableDialog() {
        // Posted to the UI thread because it is reached from the gift, setup and query callbacks.
        // It resets the shared dialog and rewires it to this activity, so its OK button carries on
        // to the ad step.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!UMisc.isContextInvalid(ASplashscreen.this) && mDialog != null)
                    mDialog.reset().with(findViewById(R.id.ios_like_dialog_main_container)).listen(ASplashscreen.this).header(R.string.inapp_store_unavailable_header).
                        subheader(R.string.inapp_store_unavailable_subheader).btnOK().show();
            }
        });
    }

    /*IabHelper.QueryInventoryFinishedListener*/

    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Called when the inventory query ends. Each path leads to either the store-unavailable
        // dialog or the ad step.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if(mIabHelper == null) {
                System.out.println("=== IAB INVENTORY PROBLEM :: WE'VE BEEN DISPOSED");
                displayAppStoreUnavailableDialog();
            } else if (result.isFailure()) {
                displayAppStoreUnavailableDialog();
                System.out.println("=== IAB INVENTORY PROBLEM :: FAILED TO QUERY INVENTORY :: " + result);
            } else {
                // The purchases in the inventory update the sound and light catalogs and the
                // no-ads state, and the catalogs are then written to storage.
                HSounds.instance().populate(ASplashscreen.this, inventory);
                HLights.instance().populate(ASplashscreen.this, inventory);
                NoAds.syncWithStore(inventory);
                HStorage.persistObjectToFile(ASplashscreen.this, 2);
                HStorage.persistObjectToFile(ASplashscreen.this, 1);
                System.out.println("=== SUCCESSFULLY SYNCED WITH STORE !");
                // With the consume flag on and no-ads owned, the no-ads purchase is consumed
                // first, and the ad step runs from the consume callback.
                if (CONSUME_ALL_PRODUCTS_ON_STARTUP && NoAds.isBought()) {
                    mIabHelper.consumeAsync(inventory.getPurchase("bipfun.nightlight.noad"), new IabHelper.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                            if (!UMisc.isContextInvalid(ASplashscreen.this)) {
                                loadAndShowInterstitial();
                                NoAds.consume();
                            }
                        }
                    });
                } else {
                    loadAndShowInterstitial();
                }
            }
        }
    };

    /******************************************************** MISC */

    private void jumpToMainActivity(final boolean showAdOnMainScreen) {
        // Keeps the splash up for at least SPLASHSCREEN_DELAY_MS: if 200 ms have passed it waits
        // 300 ms more; if 800 ms have passed the delay is 0.
        int timePassed = (int) (System.currentTimeMillis() - mStartTimestamp);
        int delayMs = timePassed > SPLASHSCREEN_DELAY_MS ? 0 : SPLASHSCREEN_DELAY_MS - timePassed;
        // Saving the language here means the next launch compares against it in isNewLocale.
        setCurrentLocale();

        // Posted on the main looper, so the activity switch runs on the UI thread whichever thread
        // called this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!UMisc.isContextInvalid(ASplashscreen.this)) {
                    // The tutorial opens when ATutorial asks for it, marked as coming from the
                    // splash, without all screens and without a close button; otherwise AMain
                    // opens.
                    if (ATutorial.shouldDisplayTutorial(ASplashscreen.this)) {
                        CrashReport.log("ASplashscreen -> ATutorial");
                        setIsNotClosingViaHomeBtn();
                        Intent i = new Intent(ASplashscreen.this, ATutorial.class);
                        i.putExtra(ATutorial.SHARED_PREF_SHOW_ALL_SCREENS, false);
                        i.putExtra(ATutorial.SHARED_PREF_USE_CLOSE_BTN, false);
                        i.putExtra(ATutorial.BUNDLE_CAME_FROM_SPLASHSCREEN, true);
                        if (showAdOnMainScreen)
                            i.putExtra(AMain.BUNDLE_SHOW_AD, true);
                        try {
                            startActivity(i);
                            finish();
                            // Replaces the default transition with a slide in from the bottom
                            // while the splash stays put.
                            overridePendingTransition(R.anim.anim_slide_in_from_bottom, R.anim.anim_stay_put);
                        }catch (ActivityNotFoundException e){}
                    } else {
                        CrashReport.log("ASplashscreen -> AMain");
                        setIsNotClosingViaHomeBtn();
                        Intent i = new Intent(ASplashscreen.this, AMain.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an AMain already on the back stack
                        // instead of stacking a new instance.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra(AMain.BUNDLE_CAME_FROM_SPLASHSCREEN, true);
                        if (showAdOnMainScreen)
                            i.putExtra(AMain.BUNDLE_SHOW_AD, true);
                        try {
                            startActivity(i);
                            finish();
                        }catch (ActivityNotFoundException e){}
                    }
                }
            }
        }, delayMs);
    }

    private boolean isNewLocale(){
        // True when no language is stored, or when the stored one differs, ignoring case, from the
        // current language code. For example, a stored en with a current de gives true.
        return !UString.stringExists(mPrevLocaleOfDevice) || !mPrevLocaleOfDevice.equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    private void setCurrentLocale(){
        // Stores only the language code, not the country.
        UPersistent.setString(this, Locale.getDefault().getLanguage(), SHARED_PREF_PREV_LOCALE_OF_DEVICE);
    }

    private void loadAndShowInterstitial() {
        // Users who own no-ads, and debuggable builds, skip the ad and move on without the show-ad
        // extra.
        if (NoAds.isBought() || UDebug.isDebuggable()) {
            jumpToMainActivity(false);
            return;
        }

        mInterstitialRequestMadeTimestamp = System.currentTimeMillis();
        // The timeout is armed before the ad object exists. If construction fails, the method
        // jumps straight on with the show-ad extra.
        mAdRequestTimeoutHandler.postDelayed(mAdRequestTimeoutRunnable, INTERSTITIAL_REQUEST_TIMEOUT_MS);

        try {
            mInterstitial = new InterstitialAd(this);
        }                  catch (AndroidRuntimeException e) {
            jumpToMainActivity(true);
            return;
        }

        // The request carries mediation extras for AdColony, with its zone id, and for Flurry,
        // with logging switched on.
        mInterstitial.setAdUnitId(getString(R.string.admob_interstitial));
        FlurryAdapterExtras flurryAdapterExtras = new FlurryAdapterExtras();
        flurryAdapterExtras.setLogEnabled(true);
        AdColonyBundleBuilder.setZoneId("YOUR_ADCOLONY_ZONE_ID");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
                .addNetworkExtras(flurryAdapterExtras).build();

        mInterstitial.loadAd(adRequest);
        mInterstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                if (!UMisc.isContextInvalid(ASplashscreen.this)) {
                    System.out.println("AD :: LOADED");
                    if(mInterstitial != null)
                        System.out.println("Ad source: " + mInterstitial.getMediationAdapterClassName());

                    // check and send to analytics
                    analyticsInterstitial(System.currentTimeMillis() - mInterstitialRequestMadeTimestamp);

                    // Cancels the timeout so it cannot start a second jump while the ad is on
                    // screen.
                    adFinishedLoading();

                    // The ad is shown at once; moving on waits for onAdClosed.
                    mInterstitial.show();

                    if(getBaseContext() != null) {
                        // Shows a black overlay on top of the splash behind the ad.
                        View blackOverlay = findViewById(R.id.a_splashscreen_black_overlay);
                        if (blackOverlay != null)
                            blackOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (!UMisc.isContextInvalid(ASplashscreen.this)) {
                    System.out.println("AD :: FAILED ::" + errorCode);
                    if(mInterstitial != null)
                        System.out.println("Ad source fail: " + mInterstitial.getMediationAdapterClassName());

                    // no analytics on fail

                    adFinishedLoading();

                    // A failed load still moves on, and asks the main screen to show an ad.
                    jumpToMainActivity(true);
                }
            }

            // Once an ad has been shown, this callback is the only path to the next screen.
            public void onAdClosed() {
                super.onAdClosed();
                if (!UMisc.isContextInvalid(ASplashscreen.this))
                    jumpToMainActivity(false); // when main ad has been interacted with, no more ads shall be shown
            }
        });
    }

    private void adFinishedLoading() {
        // Marks loading as finished and removes the pending timeout runnable.
        mAdFinishedLoading = true;
        if (mAdRequestTimeoutHandler != null)
            mAdRequestTimeoutHandler.removeCallbacks(mAdRequestTimeoutRunnable);
    }

    private void analyticsConnectionType() {
        // Checks no connection first, then wifi, then mobile. A connected network that is neither
        // leaves connType null, and no event is sent.
        String connType = null;
        if (!UNetwork.isNetworkAvailable(this))
            connType = "no connection";
        else if(UNetwork.isConnectedWifi(this))
            connType = "wifi";
        else if (UNetwork.isConnectedMobile(this))
            connType = "3G";
        if(UString.stringExists(connType))
            HGA.setEvent(this, HGA.CATEG_CONN_TYPE, "state", connType);
    }

    private void analyticsInterstitial(long diffMillis){
        // Sends whole seconds, and only when a request was actually made and the time is between 0
        // and 15 s. For example, 3400 ms becomes 3 s.
        if(mInterstitialRequestMadeTimestamp > 0) {
            int diffSec = (int) (diffMillis / 1000L);
            if (getBaseContext() != null && diffSec >= 0 && diffSec <= (INTERSTITIAL_REQUEST_TIMEOUT_MS / 1000)) {
                HGA.setEvent(this, HGA.CATEG_INTERSTITIAL_TIME, "LoadInterstialTime", "time", diffSec);
            }
        }
    }

    @Override
    protected boolean shouldCheckSingletonValues() {
        // Returns false; this screen is the one that loads that singleton data in parseJsons.
        return false;
    }

    @Override
    protected void onMemoryProblems() {
    }
}
