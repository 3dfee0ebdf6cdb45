/*
 * Runs the main night-light screen: it loads the background images, wires the timer, sound and
 * audio footer buttons, and passes lifecycle calls, decibel readings and activity results to
 * HLightsPager, MSensorAndTimer and the shared MSoundPlayback singleton. MSensorAndTimer calls
 * back into dimLight and undimLight, which animate the light between the stored brightness and
 * zero over two seconds. The mIsDimming and mIsDimmed flags track that animation and also drive
 * the timer icon and the audio button's enabled state. Interstitial ads are loaded and shown
 * depending on mAppWentThroughOnCreate, mCanShowInterstitial and the show-ad intent extra. init
 * must run in onCreate before onResume, because the resume path uses the pager and footer views it
 * creates.
 */
package com.synetra.nightlight.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.synetra.nightlight.R;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.customviews.SquareWImageView;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.helpers.HBrightness;
import com.synetra.nightlight.helpers.HLightsPager;
import com.synetra.nightlight.helpers.HSensorAndTimer;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.helpers.HTabMenu;
import com.synetra.nightlight.iab.NoAds;
import com.synetra.nightlight.interfaces.IAMainDisableTouchListener;
import com.synetra.nightlight.interfaces.IContextRequester;
import com.synetra.nightlight.interfaces.ILightsPagerListener;
import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;
import com.synetra.nightlight.jsondata.HGifts;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.managers.MSensorAndTimer;
import com.synetra.nightlight.sound.helpers.HMediaPlayerDecibelDetector;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.transformations.LargeImagesBitmapTransform;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UPersistent;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UViews;
import com.synetra.nightlight.versionchecker.HVersionChecker;
import com.google.ads.mediation.flurry.FlurryAdapterExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.squareup.picasso.Picasso;

public class AMain extends ABase implements View.OnClickListener,
        ILightsPagerListener, MSensorAndTimer.ISensorAndTimerListener,
        HMediaPlayerDecibelDetector.IMPDecibelListener,
        IAMainDisableTouchListener, IContextRequester {

    /**
     * Intent extra that forces an interstitial on resume and when leaving for the menu;
     * showAdMobInterstitial removes it once an ad is actually shown, so one intent forces at most
     * one ad.
     */
    public final static String BUNDLE_SHOW_AD = "show_ad";
    /**
     * Read in onCreate for crash reporting, and in onNewIntent to mark that the activity is not
     * being closed through the home button.
     */
    public final static String BUNDLE_CAME_FROM_SPLASHSCREEN = "came_from_splashscreen";

    /**
     * Length in milliseconds of one dim or undim animation.
     */
    private final int DIM_LIGHTS_DURATION_MS = 2000;
    /**
     * Delay in milliseconds before the first-run shortcut removal runs.
     */
    private final int REMOVE_SHORTCUT_DELAY = 2000;

    /**
     * Shows used memory in debuggable builds only; mMemoryRunnable refreshes it.
     */
    private TextView debug_memory_usage_tv;

    private HLightsPager mPagerHelper;
    private MSensorAndTimer mSensorAndTimer;

    private View disable_click_view;
    private SquareWImageView timer_iv;
    private SquareWImageView sound_iv;
    private SquareWImageView audio_iv;

    private ViewGroup audio_group;

    private IosLikeDialog mDialog;

    /**
     * Reported through canStopPlaying. goToMenuActivity clears it before opening the menu, and the
     * next onPause sets it back to true.
     */
    private boolean mCanStopPlaying = true;

    private ValueAnimator mDimValueAnimator;
    /**
     * True only while a dim or undim animation is running; it makes onBackPressed ignore the back
     * key.
     */
    private boolean mIsDimming = false;
    /**
     * Flipped at the end of each finished animation, so it describes the state after the last
     * completed dim or undim, not the current target.
     */
    private boolean mIsDimmed = false;

    private InterstitialAd mInterstitial;
    /**
     * Cleared in onPause. Set again on the later resume paths and through setCanShowInterstitial.
     */
    private boolean mCanShowInterstitial = true;

    /**
     * Set at the end of init and consumed by the first onResume, so the launch itself does not
     * show an ad.
     */
    private boolean mAppWentThroughOnCreate = false;

    private Handler mRemoveShortcutHandler;
    private Runnable mRemoveShortcutRunnable;

    private HVersionChecker mVersionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HGA.setEvent(this, HGA.CATEG_NIGHTLIGHT, "Night_light_view", "Affichage Veilleuse");

        // Recorded only outside debuggable builds and only when the intent has extras; a missing
        // key is recorded as false.
        if (getIntent().getExtras() != null && !UDebug.isDebuggable()) {
            Crashlytics.setBool(BUNDLE_CAME_FROM_SPLASHSCREEN,
                                getIntent().getExtras().
                                        getBoolean(BUNDLE_CAME_FROM_SPLASHSCREEN, false));
        }

        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.a_main);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If singleton data is missing when the pager resumes, the app is exited instead of
        // showing a screen without data.
        try {
            mPagerHelper.onResume();
        } catch (SingletonDataUnavailable unavailable) {
            HSingletonDataUnavailable.instance().exitApplication(this);
        }
        // getSenorAndTimer creates the manager on first use, so the sensor and timer exist from
        // the first resume on.
        getSenorAndTimer().onResume();
        MSoundPlayback.instance().onResume(this);
        // Registers this activity as decibel listener and context requester; onDestroy and
        // goToMenuActivity remove both registrations.
        MSoundPlayback.instance().setDecibelListener(
                (AudioManager) getSystemService(Context.AUDIO_SERVICE), this);
        MSoundPlayback.instance().setContextRequester(this);
        // The footer and the gift check are refreshed on every resume, so changes made on other
        // screens show up here.
        setFooterButtons();
        checkRedeemableGift();

        // Trace: the first resume after onCreate without the extra only clears
        // mAppWentThroughOnCreate. Later resumes allow ads and show one when the build is not
        // debuggable and the app was probably left with the home button. With the extra set, an ad
        // is always attempted, even on the first resume.
        boolean forceShowAd = getIntent().getBooleanExtra(BUNDLE_SHOW_AD, false);
        if (mAppWentThroughOnCreate && !forceShowAd) {
            mAppWentThroughOnCreate = false;
        } else {
            mCanShowInterstitial = true;

            if ((!UDebug.isDebuggable() &&
                 wasProbablyClosedWithHomeBtn()) || forceShowAd) {

                showAdMobInterstitial();
            }
        }

        if (UDebug.isDebuggable()) {
            // The pending post is removed first so that only one polling chain runs, even after
            // repeated resumes.
            mMemoryHandler.removeCallbacks(mMemoryRunnable);
            mMemoryHandler.postDelayed(mMemoryRunnable, 300);
        }

        super.onFinishedResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mPagerHelper.onPause();
        getSenorAndTimer().onPause();

        // Restores the flag that goToMenuActivity cleared while leaving for the menu.
        if (!mCanStopPlaying) {
            mCanStopPlaying = true;
        }

        // Stops an interstitial from being shown while the activity is paused.
        mCanShowInterstitial = false;
        if (UDebug.isDebuggable()) {
            mMemoryHandler.removeCallbacks(mMemoryRunnable);
        }

        // Re-enables the audio icon, which dimLight disables.
        audio_iv.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the pager, the sensor manager and the sound listeners that onResume registered.
        mPagerHelper.dispose();
        getSenorAndTimer().onDestroy();
        MSoundPlayback.instance().removeDecibelListener();
        MSoundPlayback.instance().removeContextRequester();

        if (mInterstitial != null) {
            // Detaching the listener keeps ad callbacks from running against this destroyed
            // activity.
            mInterstitial.setAdListener(null);
        }

        // If the activity is destroyed within the shortcut delay, the removal is cancelled; the
        // first-run flag then stays unset and the removal is scheduled again on the next onCreate.
        if (mRemoveShortcutRunnable != null && mRemoveShortcutHandler != null) {
            mRemoveShortcutHandler.removeCallbacks(mRemoveShortcutRunnable);
        }

        System.gc();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent i) {
        super.onActivityResult(req, res, i);
        mPagerHelper.onActivityResult(req, res, i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs when an existing instance receives a new intent; it applies only to non-debuggable
        // builds and only when the splash-screen flag is true.
        if (intent.getExtras() != null && !UDebug.isDebuggable()
            && intent.getExtras().
                getBoolean(BUNDLE_CAME_FROM_SPLASHSCREEN, false)){

            setIsNotClosingViaHomeBtn();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are offered in this order: version checker, an ongoing dim animation (which
        // swallows them), gift dialog, pager, dialog. Only when none of them consumes the press is
        // playback stopped and the activity closed.
        if (mVersionChecker != null && mVersionChecker.onBackPressed())
            return;
        if (isDimming())
            return;
        if (closeEnjoyGiftDialogIfShowing())
            return;
        if (mPagerHelper.onBackPressed())
            return;
        if (mDialog != null && mDialog.onBackPressed())
            return;

        setIsNotClosingViaHomeBtn();
        // The -1 argument is passed unchanged to stopAndClearPlaying.
        MSoundPlayback.instance().stopAndClearPlaying(this, -1);
        getSenorAndTimer().onDestroy();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The timer and sound buttons open the menu on the matching tab; the audio button either
        // toggles playback or opens the sound tab.
        if (id == R.id.a_main_timer_btn) {
            CrashReport.log("AMain -> AMenu (timer)");
            goToMenuActivity(HTabMenu.TIMER);
        } else if (id == R.id.a_main_sound_btn) {
            CrashReport.log("AMain -> AMenu (sound)");
            goToMenuActivity(HTabMenu.SOUND);
        } else if (id == R.id.a_main_audio_btn) {
            onAudioBtnPressed();
        }
    }

    @Override
    protected boolean shouldCheckSingletonValues() {
        return true;
    }

    @Override
    protected void onMemoryProblems() {
    }

    //================================
    //
    // ABILITY TO DIM/UNDIM SCREEN
    //
    //================================

    private ValueAnimator.AnimatorUpdateListener mDimValueAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        // Each frame passes the animated float to the pager. For example, with a stored brightness
        // of 0.8, dimming sends values falling from 0.8 to 0 over 2000 ms.
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            try {
                ELight light = HLights.instance().getLightByPosition(
                        mPagerHelper.getCurrentLightIndex());
                mPagerHelper.updateBrightnessAndAlpha(((Float) valueAnimator.getAnimatedValue()));
            } catch (SingletonDataUnavailable unavailable) {
                HSingletonDataUnavailable.instance().exitApplication(AMain.this);
            }
        }
    };

    private Animator.AnimatorListener mDimValueAnimatorAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            //not used
        }

        // Also runs when dimLight or undimLight call end() on a running animator, so cutting an
        // animation short still flips mIsDimmed. Clearing the field makes the next
        // startDimValueAnimator build a new animator.
        @Override
        public void onAnimationEnd(Animator animator) {
            mIsDimmed = !mIsDimmed;
            mIsDimming = false;
            mDimValueAnimator = null;
            setTimerIconByDimmedState(mIsDimmed);
        }

        // A cancelled animation leaves mIsDimmed unchanged, because the dim state was never
        // reached.
        @Override
        public void onAnimationCancel(Animator animator) {
            mIsDimming = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            //not used
        }
    };

    /**
     * A running animation is first forced to its end, which flips mIsDimmed through the end
     * listener. Trace: while an undim runs, mIsDimmed is true; end() makes it false, so a dim from
     * brightness to 0 starts. The audio button is disabled even when the screen is already dimmed.
     */
    @Override
    public void dimLight() {
        if (mDimValueAnimator != null && mDimValueAnimator.isRunning()) {
            mDimValueAnimator.end();
        }

        if (!mIsDimmed) {
            startDimValueAnimator(HBrightness.instance().get(), 0);
            mIsDimming = true;
            setTimerIconByDimmedState(true);
        }

        setAudioBtnEnableState(false);
    }

    /**
     * Mirrors dimLight. If a dim is running, mIsDimmed is false; end() makes it true, so an undim
     * from 0 back to the stored brightness starts, and the audio button is re-enabled.
     */
    @Override
    public void undimLight() {
        if (mDimValueAnimator != null && mDimValueAnimator.isRunning()) {
            mDimValueAnimator.end();
        }

        if (mIsDimmed) {
            startDimValueAnimator(0, HBrightness.instance().get());
            mIsDimming = true;
            setTimerIconByDimmedState(false);
        }

        setAudioBtnEnableState(true);
    }

    @Override
    public void onNewDecibelDetected(float decibels) {
        mPagerHelper.onNewDecibelDetected(decibels);
    }

    @Override
    public boolean canStopPlaying() {
        return mCanStopPlaying;
    }

    /**
     * Follows the audio icon's activated state, which setFooterButtons and onAudioBtnPressed keep
     * in line with playback.
     */
    @Override
    public boolean canRestartPlaying() {
        return audio_iv.isActivated();
    }

    //================================
    //
    // PRIVATE METHODS
    //
    //================================

    private void init() {
        disable_click_view = findViewById(R.id.a_main_disable_click_overlay);
        debug_memory_usage_tv = (TextView) findViewById(R.id.a_main_memory_usage);
        setupButtonsFromFooter();
        // The backgrounds are sized to 40% of the screen width and 1.33 times that in height. For
        // example, a 1080 px wide screen gives 432 x 574. They are loaded without the memory cache
        // and without a fade.
        int[] dim = UScreen.getScreenDimensions(this);
        int sizeW = (int) (dim[0] * 0.4f);
        int sizeH = (int) (1.33f * sizeW);

        Picasso.with(this).
                load(R.drawable.bckgnd_stars_dark).
                transform(new LargeImagesBitmapTransform(sizeW, sizeH)).
                resize(sizeW, sizeH).
                skipMemoryCache().
                noFade().
                into((ImageView) findViewById(R.id.a_main_dark_star_background));

        Picasso.with(this).
                load(R.drawable.bckgnd_stars_light).
                transform(new LargeImagesBitmapTransform(sizeW, sizeH)).
                resize(sizeW, sizeH).
                skipMemoryCache().
                noFade().
                into((ImageView) findViewById(R.id.a_main_light_bckgnd));

        mPagerHelper = new HLightsPager(findViewById(R.id.a_main_parent_container), this, this);
        // Scheduled before mAppWentThroughOnCreate is set; it does nothing once the first-run flag
        // is stored.
        removeShortcutOnFirstAppRun();

        mAppWentThroughOnCreate = true;

        // Kept in a field so that onBackPressed can hand the back key to the version checker
        // first.
        mVersionChecker = new HVersionChecker(this).checkVersions();
    }

    /**
     * Before leaving, this detaches everything tied to this screen and clears mCanStopPlaying.
     * CLEAR_TOP with SINGLE_TOP brings back an existing menu instance in the task instead of
     * stacking a new one. A missing activity is ignored.
     */
    private void goToMenuActivity(int tabType) {
        mCanStopPlaying = false;
        mPagerHelper.dispose();
        MSoundPlayback.instance().removeDecibelListener();
        MSoundPlayback.instance().removeContextRequester();
        setIsNotClosingViaHomeBtn();

        // An ad is shown on leaving only while the show-ad extra is still present.
        if (getIntent().getBooleanExtra(BUNDLE_SHOW_AD, false))
            showAdMobInterstitial();

        Intent i = new Intent(this, AMenu.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(AMenu.BUNDLE_TAB_TYPE, tabType);

        try {
            startActivity(i);
            overridePendingTransition(R.anim.anim_slide_in_from_bottom, R.anim.anim_stay_put);
        } catch (ActivityNotFoundException exc) {
            //do nothing
        }
    }

    /**
     * Each footer button is a group whose first child is a group whose first child is the icon;
     * the casts rely on the layout keeping that nesting.
     */
    private void setupButtonsFromFooter() {
        ViewGroup timer_group = (ViewGroup) findViewById(R.id.a_main_timer_btn);
        ViewGroup sound_group = (ViewGroup) findViewById(R.id.a_main_sound_btn);
        audio_group = (ViewGroup) findViewById(R.id.a_main_audio_btn);

        UViews.setOnClickListenerToViews(this, timer_group, sound_group, audio_group);

        timer_iv = (SquareWImageView) ((ViewGroup) timer_group.getChildAt(0)).getChildAt(0);
        sound_iv = (SquareWImageView) ((ViewGroup) sound_group.getChildAt(0)).getChildAt(0);
        audio_iv = (SquareWImageView) ((ViewGroup) audio_group.getChildAt(0)).getChildAt(0);

        UViews.setBackgroundDrawable(timer_iv, null);
        UViews.setBackgroundDrawable(sound_iv, null);
        UViews.setBackgroundDrawable(audio_iv, null);

        // Sets the starting state of the play/pause icon; setFooterButtons corrects it on every
        // resume.
        if (MSoundPlayback.instance().shouldDisplayPlayPauseBtn()) {
            audio_iv.setActivated(true);
        }
    }

    /**
     * Unless ads were bought, this first shows the current interstitial if it is loaded and
     * allowed. It then always replaces it with a newly requested one, so each call prepares the ad
     * for the next call. On the first call the field is null, so the method only loads.
     */
    private void showAdMobInterstitial() {
        if (!NoAds.isBought()) {
            if (mInterstitial != null && mInterstitial.isLoaded() && mCanShowInterstitial) {
                setIsNotClosingViaHomeBtn();
                getIntent().removeExtra(BUNDLE_SHOW_AD);
                mInterstitial.show();
            }

            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(getString(R.string.admob_interstitial));

            FlurryAdapterExtras flurryAdapterExtras = new FlurryAdapterExtras();
            flurryAdapterExtras.setLogEnabled(true);

            AdColonyBundleBuilder.setZoneId("YOUR_ADCOLONY_ZONE_ID");

            AdRequest adRequest = new AdRequest.Builder().
                    addNetworkExtrasBundle(AdColonyAdapter.class,
                                           AdColonyBundleBuilder.build()).
                    addNetworkExtras(flurryAdapterExtras).
                    build();


            mInterstitial.loadAd(adRequest);

            // The listener only logs which mediation adapter served or failed the request.
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (mInterstitial != null) {
                        System.out.println("Ad source: " +
                                           mInterstitial.getMediationAdapterClassName());
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (mInterstitial != null) {
                        System.out.println("Ad source fail: " +
                                           mInterstitial.getMediationAdapterClassName());
                    }
                }
            });
        }
    }

    @Override
    public IosLikeDialog getIosLikeDialog() {
        // Created on first request and reused afterwards, bound to the shared dialog container.
        if (mDialog == null) {
            mDialog = new IosLikeDialog().with(findViewById(R.id.ios_like_dialog_main_container));
        }

        return mDialog;
    }

    @Override
    public boolean isDimming() {
        return mIsDimming;
    }

    @Override
    public boolean isDimmed() {
        return mIsDimmed;
    }

    @Override
    public void onDimmedScreenClick() {
        // Uses the field directly, so it depends on getSenorAndTimer having already run in
        // onResume.
        mSensorAndTimer.onScreenTapWhileDimmed();
    }

    @Override
    public void removeDimmedFlag() {
        // Clears the dimmed state without animating and restores the normal timer icon.
        mIsDimmed = false;
        setTimerIconByDimmedState(mIsDimmed);
    }

    @Override
    public void setCanShowInterstitial(boolean canShow) {
        // May be called from another thread, so the show is posted to the UI thread.
        mCanShowInterstitial = canShow;
        if (mCanShowInterstitial) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitialIfLoadedAndClearIt();
                }
            });
        }
    }

    @Override
    public void disableTouch() {
        // A visible overlay swallows all touches until enableTouch hides it again.
        UViews.makeVisible(disable_click_view);
    }

    @Override
    public void enableTouch() {
        UViews.makeGone(disable_click_view);
    }

    @Override
    public Context requestContext() {
        return this;
    }

    protected void checkRedeemableGift() {
        // The stored light id marks a pending gift; -1 means none. When the light is found, the
        // key is removed so the gift is redeemed only once, the gift window is copied into the
        // expiry fields, the state is persisted and the dialog is shown. An unknown id leaves the
        // key in place, and the check is retried on the next resume.
        int lightID = UPersistent.getInt(this,
                                         "review_app_redeem_gift_light", -1);
        if (lightID != -1) {
            try {
                ELight light = HLights.instance().getLightById(lightID);

                if (light != null) {
                    UPersistent.removeKeyValuePair(this,
                                                   "review_app_redeem_gift_light");
                    light.giftExpireStart = light.giftStart;
                    light.giftExpireEnd = light.giftEnd;
                    HStorage.persistObjectToFile(this, 1);
                    light.haveRedeemedGift = true;

                    HGifts.instance().setNewLightGift(light.getSku(this));
                    HStorage.persistGiftsToFile(this);
                    mPagerHelper.onLightGiftRedeemed();

                    showEnjoyGiftDialog(findViewById(R.id.ios_like_dialog_main_container));
                }
            } catch (SingletonDataUnavailable unavailable) {
                HSingletonDataUnavailable.instance().exitApplication(this);
            }
        }
    }

    private void setFooterButtons() {
        // Only the sound icon differs between the branches. While playing, the icon is activated
        // unless paused; when not playing, activated equals isPaused.
        if (MSoundPlayback.instance().isPlaying()) {
            sound_iv.setImageResource(R.drawable.ic_tab_menu_sound);
            audio_iv.setImageResource(R.drawable.selector_play_stop_btn);

            audio_iv.setActivated(!MSoundPlayback.instance().isPaused());
        } else {
            sound_iv.setImageResource(R.drawable.ic_tab_menu_sound_disabled);
            audio_iv.setImageResource(R.drawable.selector_play_stop_btn);

            //set actual state
            audio_iv.setActivated(MSoundPlayback.instance().isPaused());
        }

        setFooterTimerButton();
    }

    private MSensorAndTimer getSenorAndTimer() {
        if (mSensorAndTimer == null) {
            mSensorAndTimer = new MSensorAndTimer(this, this);
        }

        return mSensorAndTimer;
    }

    private void startDimValueAnimator(float start, float end) {
        // A new animator is built only when none exists or the current one has not started;
        // callers end running ones first, and the end listener clears the field, so in practice
        // each dim or undim gets a new animator.
        if (mDimValueAnimator == null || !mDimValueAnimator.isStarted()) {
            mDimValueAnimator = ValueAnimator.ofFloat(start, end);
            mDimValueAnimator.addUpdateListener(mDimValueAnimatorUpdateListener);
            mDimValueAnimator.addListener(mDimValueAnimatorAnimatorListener);
            mDimValueAnimator.setDuration(DIM_LIGHTS_DURATION_MS);
            mDimValueAnimator.start();
        }
    }

    private void setFooterTimerButton() {
        if (HSensorAndTimer.instance().isTimerEnabled()) {
            timer_iv.setImageResource(R.drawable.ic_tab_menu_timer_enabled);
        } else {
            timer_iv.setImageResource(R.drawable.ic_tab_menu_timer);
        }
    }

    /**
     * While dimmed, the timer slot shows the microphone icon; otherwise it shows whether the timer
     * is enabled.
     */
    private void setTimerIconByDimmedState(boolean isDimmed) {
        if (!isDimmed) setFooterTimerButton();
        else timer_iv.setImageResource(R.drawable.ic_tab_menu_microphone);
    }

    private void showInterstitialIfLoadedAndClearIt() {
        // Skipped in debuggable builds. The field is cleared after showing, so the same ad is
        // never shown twice.
        if (!UDebug.isDebuggable() && mInterstitial != null && mInterstitial.isLoaded()) {
            setIsNotClosingViaHomeBtn();
            mInterstitial.show();
            mInterstitial = null;
        }
    }

    private Handler mMemoryHandler = new Handler();
    /**
     * Refreshes the memory text every 200 ms after the first 300 ms delay from onResume, reposting
     * itself until onPause removes it.
     */
    private Runnable mMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            debug_memory_usage_tv.setText(UDebug.getUsedMemorySize());
            mMemoryHandler.postDelayed(mMemoryRunnable, 200);
        }
    };

    /**
     * Until "first_app_run" is stored, this is scheduled on every onCreate and runs
     * REMOVE_SHORTCUT_DELAY ms later, then stores "first_app_run" as true.
     */
    private void removeShortcutOnFirstAppRun() {
        if (UPersistent.getBoolean(this, ASplashscreen.SHARED_PREF_FIRST_APP_RUN, false))
            return;
        mRemoveShortcutRunnable = new Runnable() {
            @Override
            public void run() {
                if (AMain.this != null) {
                    removeShortcut();
                    UPersistent.setBoolean(AMain.this, true, ASplashscreen.SHARED_PREF_FIRST_APP_RUN);
                }
            }
        };

        mRemoveShortcutHandler = new Handler();
        mRemoveShortcutHandler.postDelayed(mRemoveShortcutRunnable, REMOVE_SHORTCUT_DELAY);
    }

    /**
     * Sends a launcher broadcast asking to remove the shortcut built from this app's launch intent
     * and label. Any exception is printed and then ignored.
     */
    private void removeShortcut() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);

            if (appInfo != null) {
                Intent shortcutIntent = pm.getLaunchIntentForPackage(getPackageName());
                if (shortcutIntent != null) {
                    Intent removeIntent = new Intent();
                    removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appInfo.loadLabel(pm));
                    removeIntent.putExtra("duplicate", false);
                    removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                    sendBroadcast(removeIntent);
                }
            }
        } catch (Exception ex) {
            UDebug.printExceptionStackTrace(ex);
        }
    }

    /**
     * When nothing is playing, this opens the sound tab. Otherwise it toggles the icon and resumes
     * or pauses to match. Resuming while dimmed is passed on like a tap on the dimmed screen.
     */
    private void onAudioBtnPressed() {
        if (!MSoundPlayback.instance().isPlaying()) {
            goToMenuActivity(HTabMenu.SOUND);
        } else {
            HGA.setEvent(this, HGA.CATEG_PARAMS, "click_play", "click play/pause");

            audio_iv.setActivated(!audio_iv.isActivated());

            if (audio_iv.isActivated()) {
                MSoundPlayback.instance().resume(this);

                if (mIsDimmed) {
                    //if screen is dimmed, when resuming audio playback, let user
                    //evaluate situation and then undim
                    mSensorAndTimer.onScreenTapWhileDimmed();
                }
            } else MSoundPlayback.instance().pause();
        }
    }

    /**
     * The icon and its group are changed together, so the disabled look and the click handling
     * stay in step.
     */
    private void setAudioBtnEnableState(boolean enabled) {
        audio_iv.setEnabled(enabled);
        audio_group.setClickable(enabled);
    }
}
