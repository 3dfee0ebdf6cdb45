/*
 * Runs the menu screen: a tab bar (HTabMenu) switches between timer, share and sound content
 * helpers, and this activity acts on what those helpers report, such as playing, downloading or
 * buying sounds. Playback goes through the MSoundPlayback singleton. Missing sound files are
 * fetched by MDownloadSound, with progress shown in an overlay. Purchases and restores run through
 * a lazily created IabHelper that the result listeners dispose and null once a result arrives. The
 * SKU being bought or restored is kept in mSkuBeingPurchased across the buy dialog, the store
 * round trip and the result listeners. A daily gift sound is unlocked by storing its id before the
 * user is sent to rate the app, then redeeming it on the next onResume.
 */
package com.synetra.nightlight.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.customviews.MinimalistProgressBar;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.helpers.HStorage;
import com.synetra.nightlight.helpers.HTabMenu;
import com.synetra.nightlight.helpers.tabcontents.HTabContentShare;
import com.synetra.nightlight.helpers.tabcontents.HTabContentSound;
import com.synetra.nightlight.helpers.tabcontents.HTabContentTimer;
import com.synetra.nightlight.iab.NoAds;
import com.synetra.nightlight.iab.readonlyutils.IabHelper;
import com.synetra.nightlight.iab.readonlyutils.IabResult;
import com.synetra.nightlight.iab.readonlyutils.Inventory;
import com.synetra.nightlight.iab.readonlyutils.Purchase;
import com.synetra.nightlight.interfaces.ITabContentHelper;
import com.synetra.nightlight.interfaces.ITabContentListener;
import com.synetra.nightlight.ioslike.dialog.handler.IosLikeDialog;
import com.synetra.nightlight.ioslike.dialog.interfaces.IIosLikeDialogListener;
import com.synetra.nightlight.jsondata.HGifts;
import com.synetra.nightlight.jsondata.entities.ESound;
import com.synetra.nightlight.jsondata.entities.ESoundPack;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.social.ISocial;
import com.synetra.nightlight.social.helpers.HSocial;
import com.synetra.nightlight.sound.managers.MDownloadSound;
import com.synetra.nightlight.sound.managers.MSoundPlayback;
import com.synetra.nightlight.transformations.LargeImagesBitmapTransform;
import com.synetra.nightlight.utils.UBitmap;
import com.synetra.nightlight.utils.UDownload;
import com.synetra.nightlight.utils.UIntents;
import com.synetra.nightlight.utils.UMisc;
import com.synetra.nightlight.utils.UNetwork;
import com.synetra.nightlight.utils.UPersistent;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UString;
import com.synetra.nightlight.utils.UViews;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

/******************************************************************************************************
 * Uses tabs to switch the content view under.
 *
 ******************************************************************************************************/
public class AMenu extends ABase implements HTabMenu.ITabClickListener, ITabContentListener,
		                                    UDownload.IDownloadListener, IIosLikeDialogListener, ISocial {
	/**
	 * Intent extra key for the tab to open first; onCreate reads it with -1 meaning no tab.
	 */
	public static final String BUNDLE_TAB_TYPE = "tab_type";

	/**
	 * Request code given to launchPurchaseFlow in buyItem; the store's answer returns through
	 * onActivityResult, which passes it on to the billing helper.
	 */
	private final int REQ_CODE_IAB_PURCHASE_SOUNDS = 10001;
    /**
     * Share of the screen width given to the download box; on a 1080 px wide screen
     * setupDownloadOverlay sets it to (int)(1080 * 0.65) = 702 px.
     */
    private final float DOWNLOAD_OVERLAY_INNER_CONTAINER_WIDTH_FRAC = 0.65f;
	/**
	 * Preference key that holds a gift sound's id between tapping the rate button and
	 * checkRedeemableGift granting the sound.
	 */
	public static final String SHARE_PREF_REVIEW_APP_TO_REDEEM_GIFT_SOUND = "review_app_redeem_gift_sound";


	private HTabMenu mTabs;
	/**
	 * Indexed by tab type: slot 0 timer, slot 1 left null because the info tab opens ATutorial,
	 * slot 2 share, slot 3 sound. Code casts slot 3 to HTabContentSound wherever the sound list
	 * must refresh.
	 */
	private ITabContentHelper[] mTabContents;
	/**
	 * Passed to both HTabMenu and selectTabContent, and selectTabContent does nothing for -1.
	 */
	private int mDefaultTabSelected = -1;   // -1 is none. Using this as an initialization thing.
	private View main_content_container;
	private View a_main_container;
    private View download_overlay_container;
    private View download_overlay_inner_container;
    private View check_purchases_overlay;
    private MinimalistProgressBar download_progress_bar;
	private IabHelper mIabHelper;
	/**
	 * SKU of the sound, pack or no-ads item that the current buy or restore is about. It is set
	 * when a buy dialog opens, swapped for the pack SKU by the pack button, and cleared on cancel
	 * or once a result is handled.
	 */
	private String mSkuBeingPurchased;
	private HSocial mSocial;
	/**
	 * goToMainScreen and the tutorial launch set this to false. onPause then leaves playback
	 * running, sets this back to true and clears mCanDestroyPlaying.
	 */
	private boolean mCanStopPlaying = true;      // Prevents sound from stopping when leaving to another screen.
	/**
	 * Only onPause ever sets this to false, so from then on onDestroy for this instance leaves the
	 * playback singleton alone.
	 */
	private boolean mCanDestroyPlaying = true;
    /**
     * Built when the activity object is created, with this activity passed as both constructor
     * arguments. The activity implements UDownload.IDownloadListener, whose onDownload methods
     * below drive the overlay.
     */
    private MDownloadSound mDownloadManager = new MDownloadSound(this, this);
    /**
     * Set to true when a download starts and set to false in onDownloadSuccess or onDownloadError;
     * the tab helpers read it through isCurrentlyDownloading.
     */
    private boolean mIsDownloading = false;

    /**
     * Shared dialog, created on first use by getIosLikeDialog; when it exists, onBackPressed lets
     * it consume the back key.
     */
    private IosLikeDialog mDialog;


	/*********************************************************************
	 * LIFE CYCLE
	 *********************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout throws, the activity finishes at once and init never runs, so
		// none of the view fields get set.
		try {
            setContentView(R.layout.a_menu);
        }
		catch (RuntimeException e) { finish();  return; }

        // getSocial builds the social helper here, so it receives the saved state before any other
        // lifecycle call is forwarded to it.
        getSocial().onCreate(this, savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mDefaultTabSelected = b.getInt(BUNDLE_TAB_TYPE, -1);
		}

		// init builds the tabs from mDefaultTabSelected, so it has to come after the extras are
		// read.
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
        getSocial().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
        getSocial().onResume();

		// Returning from the store page after tapping the gift's rate button resumes this
		// activity, so a pending gift id is redeemed here.
		checkRedeemableGift();

		MSoundPlayback.instance().onResume(this);

		if (mTabContents != null) {
			// Slot 1 is always null, so each helper is checked before it is called.
			for (ITabContentHelper w : mTabContents) { if (w != null) { w.onResume(); } }
		}

		super.onFinishedResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
        getSocial().onPause();

		// Playback is usually paused. After a move to the tutorial or to the main screen cleared
		// mCanStopPlaying, playback keeps going and the flag is used up here, which also stops
		// onDestroy from tearing playback down.
		if (mCanStopPlaying) { MSoundPlayback.instance().onPause(); }
		else { mCanStopPlaying = true; mCanDestroyPlaying = false; }

		if (mTabContents != null) {
			for (ITabContentHelper w : mTabContents) { if (w != null) { w.onPause(); } }
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
        getSocial().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // A MissingResourceException from the social helper's teardown is ignored, so the rest of
        // the cleanup still runs.
        try { getSocial().onDestroy(); } catch (MissingResourceException e) { }

		if (mCanDestroyPlaying) { MSoundPlayback.instance().onDestroy(); }

		if (mTabContents != null) {
			for (ITabContentHelper w : mTabContents) { if (w != null) { w.onDestroy(); } }
		}

		// Disposes a billing helper still open at this point, for example when the activity ends
		// in the middle of a purchase.
		if (mIabHelper != null) { mIabHelper.dispose(); }
		mIabHelper = null;

        UBitmap.recycleBitmap((ImageView) findViewById(R.id.a_menu_backgrond));

		// Clean up
		System.gc();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSocial().onSaveInstanceState(outState);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the social helper and the billing helper. Results of the
        // purchase flow started in buyItem come back this way. getIabHelper creates a helper if
        // none exists, and an IllegalStateException from it is only printed.
        getSocial().onActivityResult(requestCode, resultCode, data);

		try { getIabHelper().handleActivityResult(requestCode, resultCode, data); }
        catch (IllegalStateException e) {
			System.out.println("== ERROR IAB ON ACTIVITY RESULT :: ILLEGAL STATE EXCEPTION :: " + e.getMessage());
		}
	}


	/*********************************************************************
	 * Overrides
	 *********************************************************************/

	@Override
	public void onBackPressed() {
		// The checks run in order and stop at the first that applies. Closing a shown gift dialog
		// or the social overlay uses up the press. A visible purchase-check or download overlay
		// blocks it. The shared dialog may also use it. The screen closes only when none of these
		// applies.
		if (!closeEnjoyGiftDialogIfShowing() && !getSocial().onBackPressed() &&
				check_purchases_overlay.getVisibility() != View.VISIBLE &&
				download_overlay_container.getVisibility() != View.VISIBLE &&
                !(mDialog != null && mDialog.onBackPressed())) {
			CrashReport.log("AMenu -> AMain (onBackPressed)");
			goToMainScreen();
		}
	}

	@Override
	protected boolean shouldCheckSingletonValues() { return true; }


	@Override
	protected void onMemoryProblems() { /* NOT FOR NOW */ }

	@Override
	public void onIosLikeDialogBtnsClick(int btnStringResID) {
		// The button ids are the string resources the buy dialogs were built with. Buttons from
		// other dialogs, such as OK, match no branch and do nothing.
		try {
			if (btnStringResID == R.string.tab_container_buy_dialog_btn_buy) {
				if ("bipfun.nightlight.noad" == mSkuBeingPurchased) HGA.setEvent(this, HGA.CATEG_PARAMS, "click_buy_noAd", "click buy NoAD");
				buyItem(mSkuBeingPurchased);
			}
            else if (btnStringResID == R.string.tab_container_buy_dialog_btn_restore) {
				restorePurchase(mSkuBeingPurchased);
			}
			else if (btnStringResID == R.string.tab_container_buy_dialog_btn_pack) {
				// The pack button replaces the sound SKU with its pack's SKU, so the purchase
				// listener later finds a pack for the bought SKU. If the sound is not found,
				// nothing is bought.
				ESound sound = HSounds.instance().getSoundBySku(this, mSkuBeingPurchased);
				if (sound != null) {
					mSkuBeingPurchased = HSounds.instance().getPackById(sound.packId).getPackSku(this);
					buyItem(mSkuBeingPurchased);
				}
			}
			else if (btnStringResID == R.string.tab_container_buy_dialog_btn_cancel) {
				mSkuBeingPurchased = null;
			}
		}
		catch (SingletonDataUnavailable e) { HSingletonDataUnavailable.instance().exitApplication(this); }
	}


	/*********************************************************************
	 * Callbacks
	 *********************************************************************/

	@Override
	public void onTabClicked(int tabType, boolean tabIsSelected) {
		// The info tab selects no content. It opens ATutorial over this screen and keeps playback
		// running by clearing mCanStopPlaying.
		if (tabType == HTabMenu.INFO) {  // opens the tutorial
			CrashReport.log("AMenu -> ATutorial (info tab click)");
			setIsNotClosingViaHomeBtn();
			mCanStopPlaying = false;
			Intent i = new Intent(this, ATutorial.class);
			i.putExtra(ATutorial.SHARED_PREF_SHOW_ALL_SCREENS, true);
			i.putExtra(ATutorial.SHARED_PREF_USE_CLOSE_BTN, true);
			try {
				startActivity(i);
				// Slides the tutorial up from the bottom while this screen stays in place; a
				// missing activity is ignored.
				overridePendingTransition(R.anim.anim_slide_in_from_bottom, R.anim.anim_stay_put);
			} catch (ActivityNotFoundException e) { }
		}
		else if (tabIsSelected) {
			CrashReport.log("AMenu -> ATutorial (same tab - "+HTabMenu.getTabName(tabType)+")");
			// Tapping the tab that is already selected closes the menu.
			goToMainScreen();
		}
		else { selectTabContent(tabType); }
	}

	@Override
	public void onTabCloseBtnClicked() {
		CrashReport.log("AMenu -> AMain (onTabClosed)");
		goToMainScreen();
	}

	@Override
	public void onShareMoreAppsClicked() {
		UIntents.openMoreAppsFromSameDeveloperInGoogleStore(this, getString(R.string.publisher_name));
	}

	@Override
	public void onShareRateClicked() {
		UIntents.openThisAppInGoogleStore(this);
	}

	@Override
	public void onShareEmailClicked() {
		// Builds a support email body with the OS release, the device model and the app version.
		// For version name 2.1 and code 21, the last line ends in "2.1L (21)".
		String body = getString(R.string.tab_container_share_email_body) + "\n\n";
		body += getString(R.string.tab_container_share_email_body_version) + " " + Build.VERSION.RELEASE + "\n";
		body += getString(R.string.tab_container_share_email_body_device) + " " + Build.MODEL + "\n";
		body += getString(R.string.tab_container_share_email_body_app_version) + UMisc.getAppVersionName(this) + "L (" + UMisc.getAppVersionCode(this) + ")";
		UIntents.openEmail(this, getString(R.string.tab_container_share_email_email), getString(R.string.tab_container_share_email_subject), body, "");
	}

	@Override
	public void onShareFBClicked() {
        getSocial().show();
	}

    @Override
    public IosLikeDialog getIosLikeDialog() {
        // Created once with the main container and this activity as listener, then reused. Callers
        // therefore call reset() before setting the header and buttons.
        if (mDialog == null) mDialog = new IosLikeDialog().with(a_main_container).listen(this);
        return mDialog;
    }

	@Override
	public void onOwnedSoundListItemClicked(ESound sound, boolean stopIfPlaying) {
		// If this sound is the current one, resume it if paused, otherwise stop it
		if (MSoundPlayback.instance().getCurPlayingSoundId() == sound.id) {
			// A paused current sound resumes; a current sound that is playing is stopped and
			// cleared.
			if (MSoundPlayback.instance().isPaused()) {
				MSoundPlayback.instance().resume(this);
				HGA.setEvent(this, HGA.CATEG_SOUNDS, "Library_play_song_"+sound.url_name, "Jouer un son");
			}
			else {
				MSoundPlayback.instance().stopAndClearPlaying(this, sound.id);
			}
		}

		// This is not a booster sound, hence it's included in the original app
		else if (sound.soundRawId != 0) {
			HGA.setEvent(this, HGA.CATEG_SOUNDS, "Library_play_song_"+sound.url_name, "Jouer un son");
			MSoundPlayback.instance().startPlayingFromResources(this, sound.soundRawId, sound.id);
		}

		// This is a booster sound, prompt for download if not found in storage
		else {
			HGA.setEvent(this, HGA.CATEG_SOUNDS, "Library_download_booster_song_"+sound.url_name, "T\u00e9l\u00e9chargement son booster\n");
            // Booster sounds are stored in app storage under sound.file. Whether that file exists
            // decides between playing the sound and downloading it.
            File soundFile = HStorage.getSoundFileAbsolutePath(this, sound.file);
			if (!soundFile.exists()) {
				if (!UNetwork.isNetworkAvailable(this)) {
					getIosLikeDialog().reset().header(R.string.ws_error_title).subheader(R.string.no_network_available).btnOK().show();
				}
				else {
                    // mIsDownloading stays true until onDownloadSuccess or onDownloadError; after
                    // a successful single download that sound starts playing.
                    mIsDownloading = true;
					mDownloadManager.addSoundToDownload(sound);
                    mDownloadManager.startDownloading();
				}
			}
			else {
				MSoundPlayback.instance().startPlayingFromFile(this, soundFile, sound.id);
			}
		}
    }

	@Override
	public void onNotOwnedSoundListItemClicked(ESound sound) {
		// A null sound is ignored.
		if (sound != null) {
			try {
				if (HSounds.instance().isDailyGift(sound)) { // This is a daily gift. Review app to get it.
                    setupReviewAppForFreeSound(sound);
				}
				else {
					// The SKU is kept so the buy, restore and pack buttons act on this sound.
					mSkuBeingPurchased = sound.getSku(this);
					ESoundPack pack = HSounds.instance().getPackById(sound.packId);
					String packPrice = pack.getPackPriceWithSymbol();
					// When the pack has no price string, the price slot in the pack caption is
					// filled with an empty string.
					String packBtnCaption = String.format(getString(R.string.tab_container_buy_dialog_btn_pack), pack.getPackDescription(), UString.stringExists(packPrice) ? packPrice : "");
					String buyBtnCaption = String.format(getString(R.string.tab_container_buy_dialog_btn_buy), UString.getString(sound.priceWithSymbol));
					getIosLikeDialog().reset()
                            .header(sound.description)
                            .subheader(R.string.tab_container_buy_dialog_subheader)
							.btn(R.string.tab_container_buy_dialog_btn_buy, buyBtnCaption)
							.btn(R.string.tab_container_buy_dialog_btn_restore)
							.btn(R.string.tab_container_buy_dialog_btn_pack, packBtnCaption)
							.btn(R.string.tab_container_buy_dialog_btn_cancel, true)
                            .show();
				}
			}
			catch (SingletonDataUnavailable e) { HSingletonDataUnavailable.instance().exitApplication(this); }
		}
	}

	@Override
	public void onNoAdGroupItemClicked() {
		HGA.setEvent(this, HGA.CATEG_PARAMS, "view_noAd", "Affichage pop up achat NoAD");
		// Setting the no-ads SKU sends the later purchase or restore result into the NoAds branch
		// of the listeners. This dialog offers no pack button.
		mSkuBeingPurchased = "bipfun.nightlight.noad";

		String buyBtnCaption = String.format(getString(R.string.tab_container_buy_dialog_btn_buy), NoAds.PRICE);
		getIosLikeDialog().reset()
                .header(getString(R.string.no_ads))
                .subheader(R.string.tab_container_buy_dialog_subheader)
				.btn(R.string.tab_container_buy_dialog_btn_buy, buyBtnCaption)
				.btn(R.string.tab_container_buy_dialog_btn_restore)
				.btn(R.string.tab_container_buy_dialog_btn_cancel, true)
                .show();
	}

    @Override
    public boolean isCurrentlyDownloading() { return mIsDownloading; }


	/*********************************************************************
	 * Private methods
	 *********************************************************************/

	private void init() {
		// All view lookups happen once, here. Later code assumes these fields are set, which holds
		// only when setContentView succeeded.
		main_content_container = findViewById(R.id.a_menu_main_content_container);
		a_main_container = findViewById(R.id.a_menu_main_container);
        download_overlay_container = findViewById(R.id.download_overlay_main_container);
		download_overlay_inner_container = findViewById(R.id.download_overlay_inner_container);
		download_progress_bar = (MinimalistProgressBar) findViewById(R.id.download_overlay_progress_bar);
		check_purchases_overlay = findViewById(R.id.check_purchases_overlay_main_container);

        // The background is decoded at screen width and 1.33 times that height. A 1080 px wide
        // screen gives 1080 x 1436, since 1080 * 1.33 = 1436.4 is truncated.
        int[] screen = UScreen.getScreenDimensions(this);
        int sizeW = screen[0], sizeH = (int) (screen[0] * 1.33f);
        Picasso.with(this)
                .load(R.drawable.bckgnd_stars_dark)
                .transform(new LargeImagesBitmapTransform(sizeW, sizeH))
                .resize(sizeW, sizeH)
                .skipMemoryCache()
                .noFade()
                .into((ImageView)findViewById(R.id.a_menu_backgrond));

		// The tab bar is built after the views are found and before the content helpers; both
		// start from mDefaultTabSelected.
		mTabs = new HTabMenu(main_content_container, this, mDefaultTabSelected);
		setupTabContents();

        // Sizes the download box once, before any download can show it.
        setupDownloadOverlay();
	}

    @Override
    public void onDownloadStarted() {
        // Progress goes back to zero for each download run before the overlay appears.
        download_progress_bar.resetProgress();
        UViews.makeVisible(download_overlay_container);
    }

    @Override
    public void onDownloadProgress(float progressFrac) {
        download_progress_bar.setProgress(progressFrac);
    }

    @Override
    public void onDownloadSuccess(String fullFilePath) {
        mIsDownloading = false;
        UViews.makeInvisible(download_overlay_container);

        try {
            // With one downloaded id, the sound list refreshes and that sound plays from storage.
            // With several ids, only the list refreshes. With none, nothing more happens after the
            // overlay is hidden.
            List<Integer> list = mDownloadManager.getDownloadedSoundIds();
            if (list.size() == 1) { // If it's only one sound, play it
                ESound sound = HSounds.instance().getSoundById(list.get(0));
                ((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
                MSoundPlayback.instance().startPlayingFromFile(this, HStorage.getSoundFileAbsolutePath(this, sound.file), sound.id);
            } else if (list.size() > 1) { // Otherwise play nothing
                ((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
            }
        } catch (SingletonDataUnavailable e) { HSingletonDataUnavailable.instance().exitApplication(this); }
    }

    @Override
    public void onDownloadError() {
        // Clears the flag, hides the overlay and shows a generic download error in the shared
        // dialog.
        mIsDownloading = false;
        UViews.makeInvisible(download_overlay_container);
        getIosLikeDialog().reset()
                .header(R.string.ws_error_title)
                .subheader(R.string.ws_error_download_sound)
                .btnOK()
                .show();
    }

	private void goToMainScreen() {
		// Clearing mCanStopPlaying keeps the current sound playing through the pause that finish()
		// causes. The menu then slides out downward.
		setIsNotClosingViaHomeBtn();
		mCanStopPlaying = false;
		finish();
		overridePendingTransition(R.anim.anim_stay_put, R.anim.anim_slide_out_to_bottom);
	}

	private void setupTabContents() {
		mTabContents = new ITabContentHelper[4];
		mTabContents[0] = new HTabContentTimer(main_content_container.findViewById(R.id.a_menu_tab_content_timer), this);
		mTabContents[1] = null; // The tutorial has its own activity
		mTabContents[2] = new HTabContentShare(main_content_container.findViewById(R.id.a_menu_tab_content_share), this);
		mTabContents[3] = new HTabContentSound(main_content_container.findViewById(R.id.a_menu_tab_content_sound), this);
		// Shows the tab requested in the intent; with -1 nothing is selected.
		selectTabContent(mDefaultTabSelected);
	}

	private void selectTabContent(int selTabIdx) {
		// The tab type is used directly as an index into mTabContents. The null tutorial slot is
		// skipped, the chosen helper gets onInView, and every other helper gets onOutOfView.
		if (selTabIdx != -1 && mTabContents != null) {
			for (int i=0; i< mTabContents.length; i++) {
                ITabContentHelper tab = mTabContents[i];
                if (tab != null) {
                    if (i == selTabIdx) {
                        mTabContents[i].onInView();
                    } else {
                        mTabContents[i].onOutOfView();
                    }
                }
			}
		}
	}

    private void setupDownloadOverlay() {
        int scrnWidth = UScreen.getScreenWidth(this);
        // The layout params are cast to FrameLayout.LayoutParams, so the inner container must sit
        // in a FrameLayout. Its width becomes 65 percent of the screen width.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) download_overlay_inner_container.getLayoutParams();
        lp.width = (int) (scrnWidth * DOWNLOAD_OVERLAY_INNER_CONTAINER_WIDTH_FRAC);
        download_overlay_inner_container.setLayoutParams(lp);
    }


    /*********************************************************************
	 * IiAB
	 *********************************************************************/

	private void buyItem(final String skuItem) {
		System.out.println("=== IAB BUY ITEM :: " + skuItem);
        // Without a network, the store-unavailable dialog shows at once and no billing setup
        // starts.
        if (!UNetwork.isNetworkAvailable(this)) {
			displayAppStoreUnavailableDialog();
			System.out.println("=== IAB ERROR :: NO NETWORK");
        }
        else {
            try {
				// Setup is asynchronous. The purchase flow starts only from its callback, after a
				// successful connection, using REQ_CODE_IAB_PURCHASE_SOUNDS and
				// mPurchaseFinishedListener. A NullPointerException or IllegalArgumentException
				// thrown while starting setup shows the unavailable dialog.
				getIabHelper().startSetup(
				new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult iabResult) {
						if (!iabResult.isSuccess()) {
							System.out.println("=== IAB ERROR :: CONNECTION :: " + iabResult);
							displayAppStoreUnavailableDialog();
						} else {
							try {
								getIabHelper().launchPurchaseFlow(AMenu.this, skuItem, REQ_CODE_IAB_PURCHASE_SOUNDS, mPurchaseFinishedListener, "");
							} catch (IllegalStateException e1) { displayAppStoreUnavailableDialog(); }
						}
					}
				});
            } catch (NullPointerException e) {
				System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
				displayAppStoreUnavailableDialog();
			} catch (IllegalArgumentException e) {
				System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
				displayAppStoreUnavailableDialog();
			}
        }
	}

	private IabHelper getIabHelper() {
		// Created on demand. The result listeners dispose it and set this field to null, so the
		// next buy or restore builds a new one.
		if (mIabHelper == null) {
			mIabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		}
		return mIabHelper;
	}


	/*********************************************************************
	 * IiAB CALLBACKS
	 *********************************************************************/

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// The helper is released before the result is examined, so nothing after this point may
		// use mIabHelper.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			System.out.println("=== IAB PURCHASE :: AMenu.onIabPurchaseFinished");
            if (mIabHelper != null) mIabHelper.dispose();
            mIabHelper = null;
			if (result.isFailure()) {
				mSkuBeingPurchased = null;
				// A failed purchase clears the SKU. The failure dialog is shown for every response
				// code except -1005.
				if (result.getResponse() != -1005) { displayAppStoreFailed(); }
			}
			else {
				System.out.println("=== IAB PURCHASE :: SUCCESS :: " + result);
				// For no-ads, NoAds is updated first. Then, on the UI thread, the sound list's
				// group height is recomputed, the list and its banner ad are refreshed, the check
				// overlay is hidden and the SKU is cleared.
				if (NoAds.isNoAdsSku(mSkuBeingPurchased)) {
					NoAds.syncWithStore(purchase);
                    runOnUiThread(new Runnable() { @Override public void run() {
                        ((HTabContentSound) mTabContents[3]).calculateGroupHeight();
                        ((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
                        ((HTabContentSound) mTabContents[3]).refreshBannerAd();
                        hideCheckPurchasesOverlay();
                        mSkuBeingPurchased = null;
                    }});
				}
				else {
					try {
						// A result whose SKU differs from the one being bought is ignored, and
						// mSkuBeingPurchased keeps its value.
						if (purchase.getSku().equals(mSkuBeingPurchased)) {
							// Bought a pack
							ESoundPack pack = HSounds.instance().getPackBySku(AMenu.this, mSkuBeingPurchased);
							// Without a network, only the no-network dialog appears. The pack is
							// not marked owned here and the SKU stays set.
							if (pack != null) {
								if (!UNetwork.isNetworkAvailable(AMenu.this)) {
									getIosLikeDialog().reset().header(R.string.ws_error_title).subheader(R.string.no_network_available).btnOK().show();
								}
								else {
									boughtEntireSoundPack(pack);
									mSkuBeingPurchased = null;
								}
							}
							// Bought a sound
							else {
								ESound sound = HSounds.instance().getSoundBySku(AMenu.this, mSkuBeingPurchased);
								if (sound == null) {
									System.out.println("=== IAB PURCHASE :: FAILED :: COULD NOT FIND SOUND BY SKU");
									mSkuBeingPurchased = null;
									displayAppStoreFailed();
								} else {
									// Ownership is set and persisted before the network check, so
									// the sound stays owned even if it cannot be downloaded yet.
									sound.setIsOwned(true);
									HStorage.persistObjectToFile(AMenu.this, 2);
									if (!UNetwork.isNetworkAvailable(AMenu.this)) {
										getIosLikeDialog().reset().header(R.string.ws_error_title).subheader(R.string.no_network_available).btnOK().show();
									} else {
                                        // The same download path as tapping an owned booster
                                        // sound; the download callbacks take over from here.
                                        mIsDownloading = true;
										mDownloadManager.addSoundToDownload(sound);
                                        mDownloadManager.startDownloading();
										mSkuBeingPurchased = null;
									}
								}
							}
						}
					} catch (SingletonDataUnavailable e) { HSingletonDataUnavailable.instance().exitApplication(AMenu.this); }
				}
			}
		}
	};

	// Callback for handling a restore request
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Called after queryInventoryAsync in restorePurchase. A null helper means it was already
		// disposed, and that case is handled like a failure: dialog shown, overlay hidden.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mIabHelper == null) {
				System.out.println("=== IAB INVENTORY PROBLEM :: WE'VE BEEN DISPOSED");
				displayAppStoreUnavailableDialog();
				hideCheckPurchasesOverlay();
			}
            else {
				// The helper is disposed before the result is read, as in the purchase listener.
				mIabHelper.dispose();
				mIabHelper = null;

                if (result.isFailure()) {
					displayAppStoreUnavailableDialog();
					System.out.println("=== IAB INVENTORY PROBLEM :: FAILED TO QUERY INVENTORY :: " + result);
					hideCheckPurchasesOverlay();
				}
				else {
					System.out.println("=== SUCCESSFULLY SYNCED WITH STORE !");
					if (NoAds.isNoAdsSku(mSkuBeingPurchased)) {
						System.out.println("=== SUCCESSFULLY SYNCED WITH STORE !"+ inventory.getPurchase("bipfun.nightlight.noad"));
						System.out.println("=== SUCCESSFULLY SYNCED WITH STORE !"+ inventory.getSkuDetails("bipfun.nightlight.noad"));
						NoAds.syncWithStore(inventory);
                        runOnUiThread(new Runnable() { @Override public void run() {
                            ((HTabContentSound) mTabContents[3]).calculateGroupHeight();
                            ((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
                            hideCheckPurchasesOverlay();
                            mSkuBeingPurchased = null;
                        }});
					}
					else {
						try {
							ESound sound = HSounds.instance().getSoundBySku(AMenu.this, mSkuBeingPurchased);
							// A purchase counts only when it is present and its purchase state is
							// 0. The same test runs on the sound's own SKU and on its pack's SKU.
							boolean soundIsBought = inventory.getPurchase(mSkuBeingPurchased) != null && inventory.getPurchase(mSkuBeingPurchased).getPurchaseState() == 0;
							boolean packIsBought = inventory.getPurchase(HSounds.instance().getPackById(sound.packId).getPackSku(AMenu.this)) != null && inventory.getPurchase(HSounds.instance().getPackById(sound.packId).getPackSku(AMenu.this)).getPurchaseState() == 0;
							if (soundIsBought || packIsBought) {
								System.out.println("=== IAB INVENTORY :: ALREADY PURCHASED !!!!");
								// An owned sound SKU marks only that sound; otherwise the whole
								// pack is marked owned. The data is persisted before the UI
								// refresh is posted.
								if (soundIsBought) sound.setIsOwned(true);
								else HSounds.instance().getPackById(sound.packId).setPackOwned(true);
								HStorage.persistObjectToFile(AMenu.this, 2);
                                runOnUiThread(new Runnable() { @Override public void run() {
                                    ((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
                                    hideCheckPurchasesOverlay();
                                    mSkuBeingPurchased = null;
                                }});
							}
							else {
								// When nothing is owned, the overlay hides but mSkuBeingPurchased
								// keeps its value.
								System.out.println("=== IAB INVENTORY :: ALREADY PURCHASED NOT !!!!");
								hideCheckPurchasesOverlay();
							}
						} catch (SingletonDataUnavailable e) { HSingletonDataUnavailable.instance().exitApplication(AMenu.this); }
					}
				}
			}
		}
	};

	private void displayAppStoreUnavailableDialog() {
        // Posted to the UI thread because it is also called from billing callbacks and from the
        // inventory query's uncaught-exception handler, which may run off the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AMenu.this != null) {
                    getIosLikeDialog().reset()
                            .header(R.string.inapp_store_unavailable_header)
                            .subheader(R.string.inapp_store_unavailable_subheader)
                            .btnOK().show();
                }
            }
        });
	}

	private void displayAppStoreFailed() {
        // Same posting as the unavailable dialog, but with the purchase-failed text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AMenu.this != null) {
                    getIosLikeDialog().reset()
                            .header(R.string.inapp_store_unavailable_header)
                            .subheader(R.string.inapp_store_purchase_failed)
                            .btnOK().show();
                }
            }
        });
	}

	/**
	 * Marks the whole pack owned, persists it and refreshes the sound tab. The purchase listener
	 * calls it only when a network is available.
	 */
	private void boughtEntireSoundPack(ESoundPack pack) {
		pack.setPackOwned(true);
		HStorage.persistObjectToFile(AMenu.this, 2);
		((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
	}

	private void restorePurchase(final String skuToBeRestored) {
		// Shows the checking overlay. It then either finishes at once from stored ownership or
		// asks the store about the SKU; the failure paths below hide the overlay again.
		try {
            ESound sound = HSounds.instance().getSoundBySku(this, skuToBeRestored);

			// Displays the purchase check overlay
			UViews.makeVisible(check_purchases_overlay);

			// Do not query inventory if already found in storage
			if (sound != null && sound.isOwned() || HSounds.instance().isPackOwned(sound)) {
				((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
				hideCheckPurchasesOverlay();
				mSkuBeingPurchased = null;
			}
			else {
                try {
					// Only after setup succeeds is the inventory queried, for a one-element SKU
					// list, with results going to mGotInventoryListener.
					getIabHelper().startSetup(
					new IabHelper.OnIabSetupFinishedListener() {
						@Override
						public void onIabSetupFinished(IabResult iabResult) {
							if (!iabResult.isSuccess()) {
								System.out.println("=== IAB ERROR :: CONNECTION :: " + iabResult);
								displayAppStoreUnavailableDialog();
								hideCheckPurchasesOverlay();
							} else {
								List<String> skus = new ArrayList<>();
								skus.add(skuToBeRestored);
								try {
									// If the query thread throws, the extra handler shows the
									// unavailable dialog and hides the overlay.
									mIabHelper.queryInventoryAsync(true, skus, mGotInventoryListener, new Thread.UncaughtExceptionHandler() {
										public void uncaughtException(Thread thread, Throwable ex) {
											System.out.println("=== IAB ERROR :: query inventory crashed :: " + ex.getMessage());
											displayAppStoreUnavailableDialog();
											hideCheckPurchasesOverlay();
										}
									});
								} catch (IllegalStateException e) {
									displayAppStoreUnavailableDialog();
									hideCheckPurchasesOverlay();
								}
							}
						}
					});
                } catch (NullPointerException e) {
					System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
					displayAppStoreUnavailableDialog();
					hideCheckPurchasesOverlay();
				} catch (IllegalArgumentException e) {
					System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
					displayAppStoreUnavailableDialog();
					hideCheckPurchasesOverlay();
				}
			}
		}
		catch (SingletonDataUnavailable e)  { HSingletonDataUnavailable.instance().exitApplication(this); }
        catch (NullPointerException e)      { CrashReport.logGeneric(this, e); }
	}

	/**
	 * Uses makeGone, so the overlay leaves the layout, and posts the change to the UI thread
	 * because billing callbacks call this method.
	 */
	private void hideCheckPurchasesOverlay() { runOnUiThread(new Runnable() { @Override public void run() { UViews.makeGone(check_purchases_overlay); } }); }


    /*********************************************************************
     * REVIEW APP TO GET GIFT
     *********************************************************************/

    private void setupReviewAppForFreeSound(final ESound sound) {
        // A separate dialog with its own listener is used, so its buttons never reach
        // onIosLikeDialogBtnsClick and the shared dialog is left untouched.
        new IosLikeDialog().with(a_main_container).reset().listen(new IIosLikeDialogListener() {
            @Override
            public void onIosLikeDialogBtnsClick(int btnStringResID) {
                if (btnStringResID == R.string.gift_dialog_btn_rate) {
                    // The sound id is stored before leaving for the store, so checkRedeemableGift
                    // can grant it when the activity resumes. Cancel does nothing.
                    UPersistent.setInt(AMenu.this, sound.id, SHARE_PREF_REVIEW_APP_TO_REDEEM_GIFT_SOUND);
                    UIntents.openThisAppInGoogleStore(AMenu.this);
                }
            }
        })
                .header(R.string.gift_dialog_header)
                .subheader(R.string.gift_dialog_subheader)
                .btn(R.string.gift_dialog_btn_rate, true)
                .btn(R.string.gift_dialog_btn_cancel)
                .show();
    }

    protected void checkRedeemableGift() {
        try {
            // -1 means no gift is waiting.
            int soundID = UPersistent.getInt(this, SHARE_PREF_REVIEW_APP_TO_REDEEM_GIFT_SOUND, -1);
            if (soundID != -1) {
                ESound sound = HSounds.instance().getSoundById(soundID);
                if (sound != null) {
                    // The key is removed first, so each stored gift is granted once. An id with no
                    // matching sound leaves the key in place.
                    UPersistent.removeKeyValuePair(this, SHARE_PREF_REVIEW_APP_TO_REDEEM_GIFT_SOUND);
                    // The gift's start and end become its expiry window and the sound data is
                    // persisted. The SKU is then recorded in HGifts and persisted separately, the
                    // sound list refreshes and the enjoy-gift dialog appears.
                    sound.giftExpireStart = sound.giftStart;
                    sound.giftExpireEnd = sound.giftEnd;
                    HStorage.persistObjectToFile(this, 2);
                    sound.haveRedeemedGift = true;
                    HGifts.instance().setNewSoundGift(sound.getSku(this));
                    HStorage.persistGiftsToFile(this);
                    ((HTabContentSound) mTabContents[3]).notifyDataSetChanged();
                    showEnjoyGiftDialog(a_main_container);
                }
            }
        } catch (SingletonDataUnavailable e) { HSingletonDataUnavailable.instance().exitApplication(this); }
        catch (NullPointerException e) { CrashReport.logGeneric(this, e); }
    }


	/*********************************************************************
	 * SOCIAL
	 *********************************************************************/

    private HSocial getSocial() {
        // Created on first use and bound to the share overlay view; onCreate is the first caller.
        if (mSocial == null)
            mSocial = new HSocial(this, findViewById(R.id.social_share_overlay_main_container), this);
        return mSocial;
    }
}
