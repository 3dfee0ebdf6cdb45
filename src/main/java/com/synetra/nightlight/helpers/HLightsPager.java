/*
 * Shows one night light at a time in a swipeable container and handles its touch gestures,
 * brightness, colours, background rotation, mouth animation and in-app purchases. Swipe callbacks
 * move mCurVisibleLightIndex, loadLight asks AdapterLights to rebuild the item for that index in
 * the same container, and onPageScrollStateChanged(IDLE) then reapplies brightness, colours and
 * rotation. A tap cycles the light's colour, a vertical drag changes brightness (kept as a Float
 * in the overlay's tag), and a tap on the lock opens either a gift-review dialog or a buy dialog.
 * The buy dialog records mSkuBeingPurchased, and its buttons lead to buyItem or restorePurchase.
 * These create mIabHelper lazily, and the purchase or inventory listener disposes of it, marks
 * lights owned, persists them and reloads the view. mIsPagerIdle gates blinking and mouth changes
 * while a swipe is in progress, and once mMemoryProblems is set, background rotation and tinting
 * are skipped.
 */
package com.synetra.nightlight.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.adapters.AdapterLights;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.callbacks.ListItemTouchCallback;
import com.synetra.nightlight.callbacks.SwipeDismissTouchListener;
import com.synetra.nightlight.customviews.LightBlackOverlayView;
import com.synetra.nightlight.customviews.LightEyesImageView;
import com.synetra.nightlight.customviews.LightMouthImageView;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.iab.readonlyutils.IabHelper;
import com.synetra.nightlight.iab.readonlyutils.IabResult;
import com.synetra.nightlight.iab.readonlyutils.Inventory;
import com.synetra.nightlight.iab.readonlyutils.Purchase;
import com.synetra.nightlight.interfaces.IAMainDisableTouchListener;
import com.synetra.nightlight.interfaces.ILightsAdapterListener;
import com.synetra.nightlight.interfaces.ILightsPagerListener;
import com.synetra.nightlight.interfaces.dummy.DILightsPagerListener;
import com.synetra.nightlight.ioslike.dialog.interfaces.IIosLikeDialogListener;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.managers.MBlinking;
import com.synetra.nightlight.utils.Trifecta;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UFont;
import com.synetra.nightlight.utils.UIntents;
import com.synetra.nightlight.utils.UNetwork;
import com.synetra.nightlight.utils.UPersistent;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UString;
import com.synetra.nightlight.utils.UViews;
import com.synetra.nightlight.utils.Vector2;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * One object receives the adapter, pager, touch, dialog, blink and indicator callbacks, so every
 * handler reads and writes the same fields.
 */
public class HLightsPager implements ILightsAdapterListener, ViewPager.OnPageChangeListener, ListItemTouchCallback.OnListItemTouchListener<Trifecta<ELight, View, Trifecta<ImageView, ImageView, ImageView>>>, IIosLikeDialogListener, MBlinking.ITriggerBlinkingListener, AdapterLights.ILightNotifyDataSetChanged, CirclePageIndicator.ICirclePageIndicator {

	/**
	 * Preference key under which the gift light's id is stored when the user picks the rate button
	 * in the gift dialog.
	 */
	public static final String SHARE_PREF_REVIEW_APP_TO_REDEEM_GIFT_LIGHT	= "review_app_redeem_gift_light";
	
	/**
	 * Delay in milliseconds before colour changes are written to storage; each tap restarts it.
	 */
	private final int DELAY_LIGHT_PERSIST_LOCAL_STORAGE 					= 500;
	private final int ROTATE_DURATION										= 20000;
	/**
	 * Maximum movement, in raw touch pixels on each axis between down and up, that still counts as
	 * a tap.
	 */
	private final float PAGER_CLICK_THRESHOLD								= 10f;
	/**
	 * Density-independent drag step; init converts it into PAGER_MOVE_THRESHOLD_PX.
	 */
	private final int PAGER_MOVE_THRESHOLD_DP								= 10;
	/**
	 * Brightness change for each vertical drag step, so 20 steps take brightness from 0 to 1.
	 */
	private final float BRIGHTNESS_INCREMENT_FOR_1_MOVE_INCREMENT			= 0.05f;
	
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult forwards the matching result to
	 * the billing helper.
	 */
	private final int REQ_CODE_IAB_PURCHASE_LIGHTS							= 10002;
	
	private IAMainDisableTouchListener mDisableTouchCallback;
	private ILightsPagerListener mListener;
	private Context mCtx;
	private Resources mRes;
	private TextView page_index;
	private ImageView rotating_bckgnd, light_bckgnd, light_animal;
	private LightEyesImageView light_animal_eyes;
	private LightMouthImageView light_animal_mouth;
	private LightBlackOverlayView black_overlay;
	private View content_view, price_container, check_purchases_overlay, progress_spinner;
	private CirclePageIndicator circle_indicator;
	private ViewGroup swipeable_light_layout;
	private AdapterLights mAdapter;
	private SwipeDismissTouchListener mSwipeDismiss;
	private RotateAnimation mRotateAnimInfinite, mRotateAnimLimited;
	/**
	 * Pixel form of the drag threshold, computed once in init for the current screen density.
	 */
	private float PAGER_MOVE_THRESHOLD_PX;
	/**
	 * The action-down point is used for tap detection, and the previous point is advanced after
	 * each brightness step; ACTION_UP resets both to null.
	 */
	private Vector2 mPageItemOnActionDownCoord, mPageItemPrevCoord;
	private MBlinking mBlinking;
	/**
	 * mCurVisibleLightIndex starts at 0 and is the position used for every HLights lookup and for
	 * loadLight.
	 */
	private int mLightsCount = 0, mCurVisibleLightIndex;
	/**
	 * SKU the buy dialog is acting on; it is set when the dialog opens or the pack is chosen, and
	 * cleared on cancel, on failure or after a handled purchase.
	 */
	private String mSkuBeingPurchased;
	/**
	 * Created on demand by getIabHelper and disposed of after each purchase or inventory result,
	 * so each store action starts a fresh setup.
	 */
	private IabHelper mIabHelper;
	/**
	 * Created without arguments, so it posts to the looper of the thread that builds this object.
	 */
	private Handler mDelayedPersistLightHandler = new Handler();
	/**
	 * Writes the light data to storage; the posting in onClickPageItem delays it.
	 */
	private Runnable mDelayedPersistLightRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCtx != null) {
				HStorage.persistObjectToFile(mCtx, 1);
			}
		}
	};
	/**
	 * mIsPagerIdle is false from startedSwiping until onDismiss or onCancel. mMemoryProblems is
	 * only ever set to true.
	 */
	private boolean mIsPagerIdle = true, mMemoryProblems = false;
	
	
	/***
	 * INTERFACE METHODS 
	 * */
	
	public HLightsPager(View content_view, final ILightsPagerListener listener, IAMainDisableTouchListener disableTouchCallback) {
		this.content_view = content_view;
		mListener = listener;
		// The context is later cast to Activity in many places, so content_view must belong to an
		// Activity.
		mCtx = this.content_view.getContext();
		mRes = mCtx.getResources();
		mDisableTouchCallback = disableTouchCallback;
		
		// Runs last because it reads content_view, mCtx and mDisableTouchCallback.
		init();
	}
	
	/**
	 * Also called directly by startedSwiping with the current index and zero offsets, so it must
	 * work without a real ViewPager.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Stop rotating background on scroll and hide
		if (rotating_bckgnd.getAnimation() != null) {
			rotating_bckgnd.clearAnimation();
			rotating_bckgnd.setVisibility(View.INVISIBLE);
			// In memory-problem mode the light background is left as it is; the idle handler makes
			// it visible again in either case.
			if (!mMemoryProblems) {
				light_bckgnd.setVisibility(View.INVISIBLE);
			}
		}
		
		light_animal_eyes.onLightOutOfView();
		light_animal_mouth.onMouthOutOfView();
		
		// Any drag or swipe cancels the dimmed state before the next light is shown.
		getListener().removeDimmedFlag();
	}
    
	@Override
	public void onPageSelected(int position) {
		// triggered when page on screen changes
	}
	
	/**
	 * Only the IDLE state is handled; onDismiss and onCancel call it directly to reapply the
	 * visuals for the current index.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		try {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				mIsPagerIdle = true;
				ELight light = HLights.instance().getLightByPosition(mCurVisibleLightIndex);
				
				// The overlay tag holds a brightness set by dragging, so it takes precedence over
				// the global HBrightness value and survives a swipe.
				updateBrightnessAndAlpha((black_overlay == null || black_overlay.getTag() == null) ? HBrightness.instance().get() : (Float)black_overlay.getTag());
				
				light_animal_eyes.onLightInView();
				light_animal_mouth.onMouthInView();
				
				setNightlightImageColorScale(light);
				
				if ((rotating_bckgnd != null) && (content_view != null)) {
					// Chooses limited or endless rotation according to whether the light is owned.
					setRotatingBackgroundAnimation(light);
					if (!mMemoryProblems) {
						HLightColors.setColorScaleForBackground(mCtx, rotating_bckgnd, light);
					}
					HLightColors.setColorScaleForLight(mCtx, price_container, light_animal, light_animal_eyes, light_animal_mouth, light, progress_spinner, false, mDisableTouchCallback);
				}

				// Price container is only left visible when debugging
				if (!UDebug.isDebuggable()) {
					price_container.setVisibility(View.INVISIBLE);
				}
				light_bckgnd.setVisibility(View.VISIBLE);
			}
		} catch (SingletonDataUnavailable e) {
			// Missing singleton light data ends the application; every catch of
			// SingletonDataUnavailable below does the same.
			HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
		}
	}
	
	/**
	 * Clamps brightness to [0,1]. The lower half darkens with a black overlay and the upper half
	 * fades in light_bckgnd. At 0.25 the overlay alpha is 255-127=128 and the background alpha is
	 * 0. At 0.5 both are 0. At 0.75 the overlay alpha is 0 and the background alpha is
	 * 0.75/0.5-1=0.5. At 0 the overlay is opaque black.
	 */
	@Override
	public void updateBrightnessAndAlpha(float brightness) {
		if (brightness < 0) brightness = 0;
		else if (brightness > 1.0f) brightness = 1.0f;

		int colorAlpha;
		if (brightness <= 0.5f)
			colorAlpha = 255 - (int)((brightness / 0.5f) * 255.0f);
		else 
			colorAlpha = 0;
		float bckgndAlpha = brightness >= 0.5f ? ((brightness / 0.5f) - 1.0f) : 0.0f;

		if (!mMemoryProblems) {
			light_bckgnd.setAlpha(bckgndAlpha);
		}
		black_overlay.setBackgroundColor(Color.argb(colorAlpha, 0, 0, 0));
	}
	
	/**
	 * A null light is ignored. The false argument differs from the true that onClickPageItem
	 * passes for a tap.
	 */
	@Override
	public void setNightlightImageColorScale(ELight light) {
		if (light != null) {
			HLightColors.setColorScaleForLight(mCtx, price_container, light_animal, light_animal_eyes, light_animal_mouth, light, progress_spinner, false, mDisableTouchCallback);
		}
	}
	
	/**
	 * A daily-gift light opens the review dialog. Any other light stores its SKU in
	 * mSkuBeingPurchased before the buy dialog opens, so the dialog's buttons act on that SKU.
	 */
	@Override
	public void onLockImageClicked(ELight light, int lightPosition) {
		if (light != null) {
			if (HLights.instance().isDailyGift(light)) {
				HGA.setEvent(mCtx, HGA.CATEG_NIGHTLIGHT, "Night_Light_booster_download_" + HGA.getDoubleDigits(lightPosition), "Pop up cadeau booster");
				setupReviewAppForFreeLight(light);
			} else {
				try {
					mSkuBeingPurchased = light.getSku(mCtx);
					String packPrice = HLights.instance().getValues().getPackPriceWithSymbol();
					// When the pack has no price string, the caption gets an empty string in its
					// place.
					String packBtnCaption = String.format(mRes.getString(R.string.tab_container_buy_dialog_btn_pack), HLights.instance().getValues().getPackDescription(), UString.stringExists(packPrice) ? packPrice : "");
					String buyBtnCaption = String.format(mRes.getString(R.string.tab_container_buy_dialog_btn_buy), UString.getString(light.priceWithSymbol));
					
					HGA.setEvent(mCtx, HGA.CATEG_NIGHTLIGHT, "Night_light_buy_popup", "Affichage pop up achat");
					
					// The buy, restore, pack and cancel buttons all report to
					// onIosLikeDialogBtnsClick on this object.
					getListener().getIosLikeDialog().reset().listen(this).header(light.description).subheader(R.string.tab_container_buy_dialog_subheader).btn(R.string.tab_container_buy_dialog_btn_buy, buyBtnCaption).btn(R.string.tab_container_buy_dialog_btn_restore).btn(R.string.tab_container_buy_dialog_btn_pack, packBtnCaption).btn(R.string.tab_container_buy_dialog_btn_cancel, true).show();
				} catch (SingletonDataUnavailable e) {
					HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
				}
			}
		}
	}
	
	@Override
	public int getCurPagerIndex() {
		return mCurVisibleLightIndex;
	}
	
	/**
	 * Eyes blink only while no swipe is in progress.
	 */
	@Override
	public void triggerBlinking() {
		if (mIsPagerIdle) {
			light_animal_eyes.triggerAnimationSequence();
		}
	}
	
	@Override
	public void onLightNotifyDataSetChanged() {
	}
	
	@Override
	public int getCircleIndicatorCount() {
		return mAdapter.getCount();
	}
	
	/**
	 * The item carries the light, its overlay view, and the light, eyes and mouth image views. The
	 * method returns true only when a drag step changed brightness, so other touch handling such
	 * as swiping still sees taps and small moves.
	 */
	@Override
	public boolean onListItemTouch(View view, MotionEvent event, Trifecta<ELight, View, Trifecta<ImageView, ImageView, ImageView>> item, int position) {
		if ((item != null) && item.allExist()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPageItemOnActionDownCoord = Vector2.instanceCoordFromTouchEvent(event);
				mPageItemPrevCoord = Vector2.copyByValue(mPageItemOnActionDownCoord);
				return false;
			case MotionEvent.ACTION_UP:
				// A tap is a down and an up within 10 pixels on both axes, and is ignored while
				// the screen is dimming.
				if (
					(mPageItemOnActionDownCoord != null) &&
					(Math.abs(mPageItemOnActionDownCoord.fX - event.getX()) <= PAGER_CLICK_THRESHOLD) &&
					(Math.abs(mPageItemOnActionDownCoord.fY - event.getY()) <= PAGER_CLICK_THRESHOLD) &&
					!getListener().isDimming()
				) {
					// When the screen is dimmed, a tap goes to the listener instead of cycling the
					// colour.
					if (!getListener().isDimmed()) {
						onClickPageItem(item.first, item.third.first, item.third.second, item.third.third);
					} else {
						getListener().onDimmedScreenClick();
					}
				}
				mPageItemOnActionDownCoord = mPageItemPrevCoord = null;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mPageItemPrevCoord != null) {
					float coordY_onMove = event.getY();
					// The difference is measured from the last step point, not the down point. For
					// example, prev 300 and now 325 with a 20 px threshold gives -25, which is a
					// downward move, so brightness drops by 0.05.
					float fYDiff = mPageItemPrevCoord.fY - coordY_onMove;
					if (Math.abs(fYDiff) >= PAGER_MOVE_THRESHOLD_PX) {
						if (!getListener().isDimming()) {
							getListener().removeDimmedFlag();
							boolean movedDown = fYDiff < 0;
							onChangeBrightness(item.first, item.second, movedDown);
						}
						// The reference point advances only after a step, so slow drags build up
						// until they cross the threshold.
						mPageItemPrevCoord.coordFromTouchEvent(event);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/***
	 * SWIPE AND DISMISS TOUCH LISTENER 
	 * */
	
	private SwipeDismissTouchListener.DismissCallbacks mOnSwipeableTouchListenerListener = new SwipeDismissTouchListener.DismissCallbacks() {

		// Limits swiping to the ends of the list: left only before the last light, right only
		// after the first.
		@Override
		public boolean canDismiss(Object token) {
			return true;
		}

		@Override
		public boolean canDismissLeft() {
			return (mAdapter != null) && (mCurVisibleLightIndex < (mAdapter.getCount() - 1));
		}

		@Override
		public boolean canDismissRight() {
			return mCurVisibleLightIndex > 0;
		}

		@Override
		public void startedSwiping() {
			// Marks the view as busy and hides the rotating background and the face animations as
			// a real page scroll would.
			mIsPagerIdle = false;
			onPageScrolled(mCurVisibleLightIndex, 0, 0);
		}

		// A right dismiss goes back one light and a left dismiss goes forward one. The index must
		// change before loadLight and the idle pass, because both read it.
		@Override
		public void onDismiss(View view, Object token, boolean dismissRight) {
			
			// cancel any loading that was occuring
			Picasso.with(mCtx).cancelRequest(light_animal);
			// Cancels pending image loads for the two reused image views, so a slow load for the
			// old light cannot land on the new one.
			Picasso.with(mCtx).cancelRequest(light_bckgnd);
			progress_spinner.setVisibility(View.VISIBLE);
			
			mCurVisibleLightIndex = dismissRight ? mCurVisibleLightIndex - 1 : mCurVisibleLightIndex + 1;
			loadLight();
			// Reapplies brightness, colours and rotation for the new light before swipes are
			// marked idle again.
			onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			mIsPagerIdle = true;
			circle_indicator.onPageSelected(mCurVisibleLightIndex);
		}
		
		// An abandoned swipe keeps the index and only restores the idle visuals.
		@Override
		public void onCancel() {
			
			mIsPagerIdle = true;
			onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			
			try {
				
				ELight light = HLights.instance().getLightByPosition(mCurVisibleLightIndex);
				
				//
				// Only make price container visible if light object exists, is neither owned nor redeemed.
				// Debugging flag must be false to make price container visible.
				
				if (
						(light != null) && 
						!light.isOwned() && 
						!HLights.instance().getValues().isPackOwned() && 
						!HLights.instance().haveRedeemedGift(light) &&
						!UDebug.isDebuggable()
				) {
					UViews.makeVisible(price_container);
				}
				
			} catch (SingletonDataUnavailable e) {
				HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
			}
		}
		
	};
	
	/***
	 * IN-APP PURCHASING 
	 * */
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	
        	System.out.println("=== IAB PURCHASE :: AMenu.onIabPurchaseFinished");
        	
        	// TURN OFF IN-APP BILLING
        	if (mIabHelper != null) mIabHelper.dispose();
    		mIabHelper = null;
        	
        	// UNABLE TO CONFIRM PURCHASE
        	if (result.isFailure())
        	{
        		// Failure clears the SKU, and only responses other than user cancellation show the
        		// failure dialog.
        		mSkuBeingPurchased = null;
        		
        		// -1005: purchase cancelled by the user
        		if (result.getResponse() != -1005) {
        			displayAppStoreFailed();
        		}
        		
        		getListener().setCanShowInterstitial(true);
        	}
            else
            {
            	System.out.println("=== IAB PURCHASE :: SUCCESS :: " + result);
            	
            	// The purchase is handled only when its SKU matches the one the dialog started.
            	if (purchase.getSku().equals(mSkuBeingPurchased)) {
            		
                    try {
                    	
                    	// The pack SKU marks the whole pack owned; any other SKU must resolve to a
                    	// known light, or the failure dialog is shown.
                    	if (HLights.instance().getValues().getPackSku(mCtx).equals(mSkuBeingPurchased)) {
							HLights.instance().getValues().setPackOwned(true);
                    	} else {
                    		ELight light = HLights.instance().getLightBySku(mCtx, mSkuBeingPurchased);
                    		if (light == null) {
                    			mSkuBeingPurchased = null;
                    			displayAppStoreFailed();
                        		getListener().setCanShowInterstitial(true);
                        		return;
                    		}
                    		light.setIsOwned(true);
                    	}

                        //
                        // Night light determined to be owned above.  Persist it.
                        
                		HStorage.persistObjectToFile(mCtx, 1);
                		
                		// Reloads the current light so its lock and price reflect the new
                		// ownership.
                		notifyDataSetChanged();
                		
                		// Set rotating bckgnd to accomodate purchased / restored night light
                		ELight curlight = HLights.instance().getLightByPosition(mCurVisibleLightIndex);
                		// An owned light switches the background to endless rotation.
                		setRotatingBackgroundAnimation(curlight);
                		
                		mSkuBeingPurchased = null;

                		getListener().setCanShowInterstitial(true);
                		
					} catch (SingletonDataUnavailable e) {
						HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
					}
            	}
            }
        }
    };
    
    /**
     * Handles the store result started by restorePurchase. A null helper means it was already
     * disposed of, so the store is reported unavailable.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	
        	if (mIabHelper == null) {
        		
        		System.out.println("=== IAB INVENTORY PROBLEM :: WE'VE BEEN DISPOSED");
        		displayAppStoreUnavailableDialog();
        		hideCheckPurchasesOverlay();
        		getListener().setCanShowInterstitial(true);
        		
        	} else {
        		
                // TURN OFF IN-APP BILLING
            	mIabHelper.dispose();
        		mIabHelper = null;
        		
                if (result.isFailure())
                {
                	displayAppStoreUnavailableDialog();
                	System.out.println("=== IAB INVENTORY PROBLEM :: FAILED TO QUERY INVENTORY :: " + result);
                	hideCheckPurchasesOverlay();
                	getListener().setCanShowInterstitial(true);
                }
                else
                {
                	System.out.println("=== SUCCESSFULLY SYNCED WITH STORE !");
                	
                	try {
                		ELight light = HLights.instance().getLightBySku(mCtx, mSkuBeingPurchased);
						Purchase purchased_individual = inventory.getPurchase(mSkuBeingPurchased);
						Purchase purchased_pack = inventory.getPurchase(HLights.instance().getValues().getPackSku(mCtx));
						// Only a purchase state of 0 counts as owned. Both the single light's SKU
						// and the pack SKU are checked.
						boolean owned_individual = ((purchased_individual != null) && (purchased_individual.getPurchaseState() == 0)) ? true : false;
						boolean owned_pack = ((purchased_pack != null) && (purchased_pack.getPurchaseState() == 0)) ? true : false;
						
						if (owned_individual || owned_pack) {
							System.out.println("=== IAB INVENTORY :: ALREADY PURCHASED !!!!");

							// An individual purchase marks only that light; otherwise the pack is
							// marked owned.
							if (owned_individual) {
								light.setIsOwned(true);
							} else {
								HLights.instance().getValues().setPackOwned(true);
							}
							
							HStorage.persistObjectToFile(mCtx, 1);
							
							// UI-related activities perform on UI thread
							((Activity)mCtx).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									notifyDataSetChanged();
									hideCheckPurchasesOverlay();
									mSkuBeingPurchased = null;
								}
							});
							
						} else {
							// When nothing is owned, the overlay is hidden and mSkuBeingPurchased
							// keeps its value.
							System.out.println("=== IAB INVENTORY :: ALREADY PURCHASED NOT !!!!");
							hideCheckPurchasesOverlay();
						}
						
						getListener().setCanShowInterstitial(true);
						
					} catch (SingletonDataUnavailable e) {
						HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
					}
            	}
            }
        }
    };
    
    /***
	 * CUSTOM METHODS
	 * */
    
	private void init() {
		
		rotating_bckgnd = (ImageView)content_view.findViewById(R.id.a_main_rotating_bckgnd);
		light_bckgnd = (ImageView)content_view.findViewById(R.id.a_main_light_bckgnd);
		
		page_index = (TextView)content_view.findViewById(R.id.a_main_page_index);
		check_purchases_overlay = content_view.findViewById(R.id.check_purchases_overlay_main_container);
		circle_indicator = (CirclePageIndicator)content_view.findViewById(R.id.a_main_circle_indicator);
		
        
        swipeable_light_layout = (ViewGroup)content_view.findViewById(R.id.light_layout_container);
	    light_animal = (ImageView)content_view.findViewById(R.id.page_item_light_animal);
	    progress_spinner = content_view.findViewById(R.id.page_item_light_progress);
	    light_animal_eyes = (LightEyesImageView)content_view.findViewById(R.id.page_item_light_animal_eyes);
	    light_animal_mouth = (LightMouthImageView)content_view.findViewById(R.id.page_item_light_animal_mouth);
	    black_overlay = (LightBlackOverlayView)content_view.findViewById(R.id.page_item_light_black_overlay);
	    price_container = content_view.findViewById(R.id.page_item_light_price_container);
	    // Swipes on the light container drive the paging through
	    // mOnSwipeableTouchListenerListener.
	    mSwipeDismiss = new SwipeDismissTouchListener(swipeable_light_layout, null, mOnSwipeableTouchListenerListener);
	    swipeable_light_layout.setOnTouchListener(mSwipeDismiss);
	    
	    PAGER_MOVE_THRESHOLD_PX = UScreen.convertDpToPixel(PAGER_MOVE_THRESHOLD_DP, mCtx);
	    
	    // Blinking manager
	    mBlinking = new MBlinking(mCtx, this);
	    
	    try {
	    	List<ELight> lights = HLights.instance().getValues().getLights();
			mLightsCount = lights.size();
		} catch (SingletonDataUnavailable e) {
			HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
		}
		
		UFont.assignFontFromAssets(mCtx, page_index, "Chalkboard_Bold.ttf");
		
		// This object serves as three of the adapter's listeners, and the adapter also gets the
		// swipe listener.
		mAdapter = new AdapterLights(mCtx, this, this, this, mSwipeDismiss);
        circle_indicator.setCountListener(this);
        
        setupRotatingBckgndAndAnimations();
        
        try {
        	if (!mMemoryProblems) {
        		// Tints the background for the first light before any swipe has set the index.
        		HLightColors.setColorScaleForBackground(mCtx, rotating_bckgnd, HLights.instance().getLightByPosition(0));
        	}
        } catch (SingletonDataUnavailable e) {
        	HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
        }
	}
	
	/**
	 * Reloads the current light in case ownership changed while the screen was paused. A
	 * NullPointerException from the mouth reset is printed and ignored.
	 */
	public void onResume() throws SingletonDataUnavailable {
		notifyDataSetChanged();
		mBlinking.onResume();
		try {
			light_animal_mouth.setDefaultMouth(false);
		} catch (NullPointerException npe) {
			UDebug.printExceptionStackTrace(npe);
		}
	}
	
	public void onPause() {
		mBlinking.onPause();
	}
	
	/**
	 * Callbacks that arrive later find mIabHelper null; the inventory listener treats that as
	 * store unavailable.
	 */
	public void dispose() {
		//Dispose of IAB object when finished!!!
		if (mIabHelper != null) mIabHelper.dispose();
		mIabHelper = null;
	}
	
	/**
	 * Returns true while the restore-check overlay is shown, so the caller can treat the back
	 * press as handled.
	 */
	public boolean onBackPressed() {
		if (check_purchases_overlay.getVisibility() == View.VISIBLE) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Goes through getIabHelper, so a helper exists even if the previous one was disposed of.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getIabHelper().handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns a new dummy listener when none was given, so callers can chain calls without null
	 * checks.
	 */
	private ILightsPagerListener getListener() {
		if (mListener == null) {
			return new DILightsPagerListener();
		}
		return mListener;
	}
	
	/**
	 * Also receives clicks from the store error dialogs, which listen on this object. Button ids
	 * not matched here do nothing.
	 */
	@Override
	public void onIosLikeDialogBtnsClick(int btnStringResID) {

		try {
			
			//
			// Users wants to buy this particular night light
			if (btnStringResID == R.string.tab_container_buy_dialog_btn_buy) {
				
				HGA.setEvent(mCtx, HGA.CATEG_NIGHTLIGHT, "Night_light_buy_one", "Affichage pop up achat > achat unit\u00e9");
				buyItem(mSkuBeingPurchased);
			
			//
			// Already purchased lights.  Check purchases with Google Play
			// and update.
			} else if (btnStringResID == R.string.tab_container_buy_dialog_btn_restore) {
				
				restorePurchase(mSkuBeingPurchased);
				
			//
			// Users wants to buy pack of night lights
			} else if (btnStringResID == R.string.tab_container_buy_dialog_btn_pack) {
				
				HGA.setEvent(mCtx, HGA.CATEG_NIGHTLIGHT, "Night_light_buy_all\n", "Affichage pop up achat > achat complet");
				
				// Users wants to buy light(s)
				mSkuBeingPurchased = HLights.instance().getValues().getPackSku(mCtx);
				buyItem(mSkuBeingPurchased);
				
			//
			// Dismissing dialog.  Reset SKU being purchased 
			} else if (btnStringResID == R.string.tab_container_buy_dialog_btn_cancel) {
				
				mSkuBeingPurchased = null;
				
			}

		} catch (SingletonDataUnavailable e) {
			HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
		}
		
	}
	
	/**
	 * Advances the light to its next colour scale and applies it to the light and the background.
	 * Storage is written once, 500 ms after the last of several quick taps.
	 */
	private void onClickPageItem(ELight light, ImageView light_image, ImageView eyes_image, ImageView mouth_image) {
		
		// Let main activity know to disable clicking tabs
		if (mDisableTouchCallback != null) {
			mDisableTouchCallback.disableTouch();
		}
		
		HLightColors.getNextAndOverride(mCtx, light);
		
		// A scale of 0 or -1 puts the eyes back to their default look.
		if ((light.curColorScale == 0) || (light.curColorScale == -1)) {
			((LightEyesImageView)eyes_image).setDefaultEyes();
		}
		
		HLightColors.setColorScaleForLight(mCtx, price_container, light_image, eyes_image, mouth_image, light, progress_spinner, true, mDisableTouchCallback);
		if (!mMemoryProblems) {
			HLightColors.setColorScaleForBackground(mCtx, rotating_bckgnd, light);
		}
		
		// Remove-then-add delayed timeout every time click performed
		mDelayedPersistLightHandler.removeCallbacks(mDelayedPersistLightRunnable);
		mDelayedPersistLightHandler.postDelayed(mDelayedPersistLightRunnable, DELAY_LIGHT_PERSIST_LOCAL_STORAGE);
	}
	
	/**
	 * mWaiting blocks new mouth updates while one is pending. mMovedDown records the last drag
	 * direction, so the analytics event fires only when the direction changes; the first upward
	 * drag sends none.
	 */
	boolean mWaiting, mMovedDown = false; 
	Handler mH = new Handler();
	/**
	 * The overlay parameter holds the drag brightness in its tag and falls back to the global
	 * value. For example, a tag of 0.98 plus one upward step gives 1.03, which is clamped to 1.0.
	 */
	private void onChangeBrightness(ELight light, View black_overlay, boolean movedDown) {
		if (light != null) {
			
			//
			// Trigger analytics event -- Scrolling down or scrolling up
			if (mMovedDown != movedDown) {
				HGA.setEvent(mCtx, HGA.CATEG_NIGHTLIGHT, movedDown ? "Night_light_decrease_luminosity" : "Night_light_increase_luminosity", "Changement intensit\u00e9");
				mMovedDown = movedDown;
			}
			
			float prevBrightness = black_overlay.getTag() == null ? HBrightness.instance().get() : (Float)black_overlay.getTag();
			float brightness = prevBrightness + (BRIGHTNESS_INCREMENT_FOR_1_MOVE_INCREMENT * (movedDown ? -1 : 1));
			
			if (brightness < 0) brightness = 0;
			else if (brightness > 1.0f) brightness = 1.0f;
			
			black_overlay.setTag(new Float(brightness));
	
			updateBrightnessAndAlpha(brightness);
		}
	}
	
	private void updateBrightnessOfCurrentVisibleLights() {
		updateBrightnessOfSpecificVisibleLight();
	}
	
	/**
	 * Reapplies the global brightness and ignores any value set by dragging; a
	 * NullPointerException returns silently.
	 */
	private void updateBrightnessOfSpecificVisibleLight() {
		try {
			updateBrightnessAndAlpha(HBrightness.instance().get());
		} catch (NullPointerException npe) {
			return;
		}
	}
	
	/**
	 * One full turn every 20 seconds, repeated without end and held after stopping. The pivot is
	 * the view's centre as measured now, so the view must already be laid out.
	 */
	private RotateAnimation createImageRotatingAnimationInfinite(ImageView imageView) {
	    RotateAnimation anim = new RotateAnimation(0, 360, imageView.getWidth()/2, imageView.getHeight()/2);
	    anim.setFillAfter(true);
	    anim.setInterpolator(new LinearInterpolator());
	    anim.setRepeatCount(RotateAnimation.INFINITE);
	    anim.setDuration(ROTATE_DURATION);
	    return anim;
	  }
	
	/**
	 * A single quarter turn over 5 seconds that holds its final angle.
	 */
	private RotateAnimation createImageRotatingAnimationLimited(ImageView imageView) {
	    RotateAnimation anim = new RotateAnimation(0, 90, imageView.getWidth()/2, imageView.getHeight()/2);
	    anim.setInterpolator(new LinearInterpolator());
	    anim.setRepeatCount(0);
	    anim.setDuration(5000);
	    anim.setFillAfter(true);
	    return anim;
	  }
	
	/**
	 * Waits for the pre-draw pass so rotating_bckgnd has a real width and height for the pivot,
	 * then starts the rotation for the first light.
	 */
	private void setupRotatingBckgndAndAnimations() {
		UViews.waitForOnPreDraw(rotating_bckgnd, new UViews.IOnPreDawListener() {
			
			@Override
			public void onPreDraw(View view) {
				
				// UI-related activities perform on UI thread
				((Activity)mCtx).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (rotating_bckgnd != null)
						{
							mRotateAnimInfinite = createImageRotatingAnimationInfinite(rotating_bckgnd);
							try {
								setRotatingBackgroundAnimation(HLights.instance().getLightByPosition(0));
							} catch (SingletonDataUnavailable e) {
								HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
								return;
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * A light that is not owned, is not covered by the pack and is not a redeemed gift gets the
	 * limited rotation; any other light gets the endless one. The animation restarts only when the
	 * current one is none or of the other kind, so a running rotation of the right kind is not
	 * reset.
	 */
	private void setRotatingBackgroundAnimation(ELight light) {
		
		if (mMemoryProblems) return;
		
		if (light == null) return;
		
		try {

			Animation curAnim = rotating_bckgnd.getAnimation();
			
			if (!light.isOwned() && !HLights.instance().getValues().isPackOwned() && !HLights.instance().haveRedeemedGift(light))
			{
				// Limited rotation
				if ((curAnim == null) || (curAnim == mRotateAnimInfinite))
				{
					if (curAnim != null) rotating_bckgnd.clearAnimation();
					if (mRotateAnimLimited != null) rotating_bckgnd.startAnimation(mRotateAnimLimited);
				}
			}
			else
			{
				// Infinite rotation
				if ((curAnim == null) || (curAnim == mRotateAnimLimited))
				{
					if (curAnim != null) rotating_bckgnd.clearAnimation();
					if (mRotateAnimInfinite != null) rotating_bckgnd.startAnimation(mRotateAnimInfinite);
				}
			}

		} catch (SingletonDataUnavailable e) {
			HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
		}
	}
	
	/**
	 * The rate button stores the light's id under the preference key, then opens this app's store
	 * page. Cancel does nothing.
	 */
	private void setupReviewAppForFreeLight(final ELight light) {
		
		getListener().getIosLikeDialog().reset().listen(new IIosLikeDialogListener() {

			@Override
			public void onIosLikeDialogBtnsClick(int btnStringResID) {
				if (btnStringResID == R.string.gift_dialog_btn_rate) {
					UPersistent.setInt(mCtx, light.id, SHARE_PREF_REVIEW_APP_TO_REDEEM_GIFT_LIGHT);
					UIntents.openThisAppInGoogleStore(mCtx);
				}
			}
		}).header(R.string.gift_dialog_header).subheader(R.string.gift_dialog_subheader).btn(R.string.gift_dialog_btn_rate, true).btn(R.string.gift_dialog_btn_cancel).show();
	}
	
	/**
	 * After a gift is redeemed, the light is reloaded and its background switches to endless
	 * rotation.
	 */
	public void onLightGiftRedeemed() {
		notifyDataSetChanged();
		try {
			setRotatingBackgroundAnimation(HLights.instance().getLightByPosition(mCurVisibleLightIndex));
		} catch (SingletonDataUnavailable e) {
			HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
		}
	}
	
	/**
	 * Without a network connection, only the unavailable dialog is shown. Otherwise interstitials
	 * are held back until setup fails or the purchase listener runs, and the result arrives
	 * through onActivityResult to mPurchaseFinishedListener.
	 */
	private void buyItem(final String sku) {
		
        if (!UNetwork.isNetworkAvailable(mCtx)) {
            displayAppStoreUnavailableDialog();
            System.out.println("=== IAB ERROR :: NO NETWORK");
        } else {
        	
        	getListener().setCanShowInterstitial(false);
        	
            try {
            	
            	getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {

        			@Override
        			public void onIabSetupFinished(IabResult result) {
        				
        				if (!result.isSuccess()) {
        					System.out.println("=== IAB ERROR :: CONNECTION :: " + result);
        					displayAppStoreUnavailableDialog();
        					getListener().setCanShowInterstitial(true);
        				} else {
        					
        					try {
            					getIabHelper().launchPurchaseFlow((Activity) mCtx, sku, REQ_CODE_IAB_PURCHASE_LIGHTS, mPurchaseFinishedListener, "");
							} catch (IllegalStateException e) {
								displayAppStoreUnavailableDialog();
								getListener().setCanShowInterstitial(true);
							}
        				}
        			}
        		});
            	
            } catch (NullPointerException e) {
            	
            	System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
            	displayAppStoreUnavailableDialog();
            	getListener().setCanShowInterstitial(true);

            } catch (IllegalArgumentException e) {
            	
            	System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
            	displayAppStoreUnavailableDialog();
            	getListener().setCanShowInterstitial(true);

            }
    	}
	}
	
	/**
	 * The helper is reused until a listener or dispose nulls it.
	 */
	private IabHelper getIabHelper() {
		if (mIabHelper == null) {
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			mIabHelper = new IabHelper(mCtx, base64EncodedPublicKey);
		}
		return mIabHelper;
	}
	
	/**
	 * Runs on the UI thread because it is called from billing callbacks. The dialog's OK button
	 * reports to onIosLikeDialogBtnsClick, which ignores it.
	 */
	private void displayAppStoreUnavailableDialog() {
		
		if (mCtx != null) {
            
            // UI-related activities perform on UI thread
            ((Activity)mCtx).runOnUiThread(new Runnable() {

        		@Override
    			public void run() {
            
            		if (HLightsPager.this != null) {
                	
                		getListener().getIosLikeDialog().reset().listen(HLightsPager.this).header(R.string.inapp_store_unavailable_header).subheader(R.string.inapp_store_unavailable_subheader).btnOK().show();
            		}
        		}
        	});
		}
	}
	
	private void displayAppStoreFailed() {
		
        // UI-related activities perform on UI thread
        ((Activity)mCtx).runOnUiThread(new Runnable() {

    		@Override
			public void run() {
            
        		if (HLightsPager.this != null) {
        			getListener().getIosLikeDialog().reset().listen(HLightsPager.this).header(R.string.inapp_store_unavailable_header).subheader(R.string.inapp_store_purchase_failed).btnOK().show();
        		}
    		}
    	});
	}
	
	/**
	 * The overlay is shown first. Because && binds before ||, pack ownership alone is enough, and
	 * an owned light or pack is resynced locally without contacting the store. Otherwise the store
	 * inventory for the SKU is queried, and every failure path hides the overlay and re-enables
	 * interstitials.
	 */
	private void restorePurchase(final String sku) {
		
		try {
			
			//
			// Determine if the user actually owns this night light.  If so, sync it, else, ask Google
			// Play for purchase history
			
			ELight light = HLights.instance().getLightBySku(mCtx, sku);
			
			UViews.makeVisible(check_purchases_overlay);
			
			if ((light != null) && light.isOwned() || HLights.instance().getValues().isPackOwned())
			{
				notifyDataSetChanged();
				hideCheckPurchasesOverlay();
				mSkuBeingPurchased = null;
			}
			else
			{
	        	getListener().setCanShowInterstitial(false);
	        	
	            // Set up inappbilling helper!
	            try {
	            	
	            	getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {

            			@Override
            			public void onIabSetupFinished(IabResult result) {
            				
            				if (!result.isSuccess()) {
            					System.out.println("=== IAB ERROR :: CONNECTION :: " + result);
            					displayAppStoreUnavailableDialog();
            					hideCheckPurchasesOverlay();
            					getListener().setCanShowInterstitial(true);
            				}
            				else
            				{
            					List<String> skus = new ArrayList<String>();
            					skus.add(sku);

            					try {
            						
            						// The result goes to mGotInventoryListener, which disposes of
            						// the helper and clears the overlay.
            						mIabHelper.queryInventoryAsync(true, skus, mGotInventoryListener, new Thread.UncaughtExceptionHandler() {

            							@Override
            							public void uncaughtException(Thread thread, Throwable ex) {
            								System.out.println("=== IAB ERROR :: query inventory crashed :: " + ex.getMessage());
            								displayAppStoreUnavailableDialog();
            								hideCheckPurchasesOverlay();
        	                            	getListener().setCanShowInterstitial(true);

            							}
            						});
            					} catch (IllegalStateException e) {
            						
            						displayAppStoreUnavailableDialog();
            						hideCheckPurchasesOverlay();
            						getListener().setCanShowInterstitial(true);
            					}
            				}
            			}
            		});
	            	
	            } catch (NullPointerException e) {
	            	
	            	System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
	            	displayAppStoreUnavailableDialog();
	            	hideCheckPurchasesOverlay();
	            	getListener().setCanShowInterstitial(true);
	            } catch (IllegalArgumentException e) {
	            	
	            	System.out.println("=== IAB ERROR :: query inventory crashed :: " + e.getMessage());
	            	displayAppStoreUnavailableDialog();
	            	hideCheckPurchasesOverlay();
	            	getListener().setCanShowInterstitial(true);
	            }
			}
		} catch (SingletonDataUnavailable e) {
			HSingletonDataUnavailable.instance().exitApplication((Activity)mCtx);
		} catch (NullPointerException e) {
			// A NullPointerException here is logged instead of ending the application.
			CrashReport.logGeneric(mCtx, e);
		}
	}
	
	/**
	 * Posts to the UI thread, so billing callbacks can call it.
	 */
	private void hideCheckPurchasesOverlay() {
		
		// UI-related activities perform on UI thread
		((Activity)mCtx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				UViews.makeGone(check_purchases_overlay);
			}
		});
	}
	
	public int getCurrentLightIndex() {
		return mCurVisibleLightIndex;
	}

	/**
	 * Switches permanently to a lighter mode: it drops both rotations and clears the background
	 * images. After this, setRotatingBackgroundAnimation returns early, and the background is
	 * neither tinted nor faded.
	 */
	public void onMemoryProblems() {
		mMemoryProblems = true;
		
		if (mAdapter != null) {
			mAdapter.onMemoryProblems();
		}
		
		if (mRotateAnimInfinite != null) {
			mRotateAnimInfinite.cancel();
			mRotateAnimInfinite = null;
		}
		
		if (mRotateAnimLimited != null) {
			mRotateAnimLimited.cancel();
			mRotateAnimLimited = null;
		}
		
		//
		// Null-out skin
		rotating_bckgnd.setImageResource(0);
		light_bckgnd.setImageResource(0);
		light_bckgnd.setImageBitmap(null);
	}
	
	/**
	 * Rebuilds only the current light's item, not the whole adapter.
	 */
	public void notifyDataSetChanged() {
		loadLight();
	}
	
	//
	// ANIMATING 'NIGHTLIGHT' MOUTH
	 

	Runnable mR;
	
	/**
	 * Only positive levels are used. While an update is pending, further readings are dropped, so
	 * there is at most one mouth change per 10 ms post. While a swipe is in progress, the default
	 * mouth is shown instead.
	 */
	public void onNewDecibelDetected(final float db) {
		
			if ((db > 0) && (!mWaiting)) {
				
				mR = new Runnable() {
					
					@Override
					public void run() {

						try {
							if (mIsPagerIdle) {
								int mouthType = getMouthFromDb(db);
								light_animal_mouth.setMouth(mouthType);
							} else {
								light_animal_mouth.setDefaultMouth(false);
							}
							mWaiting = false;
						} catch (NullPointerException npe) {
							return;
						}
					}
				};
				mH.postDelayed(mR, 10);
				mWaiting = true;
			}
	}

	/**
	 * maxDbDetected starts at 50 and rises with louder input; dbIncrement is one sixth of it.
	 */
	float maxDbDetected = 50, dbIncrement = 0;

	/**
	 * Maps a level to one of six mouth bands, each a share of the running maximum. The maximum
	 * only rises for levels below 150. With the default maximum of 50 the step is about 8.33, so
	 * 30 dB falls in the band above 25 and up to 33.3, which is type 3.
	 */
	private int getMouthFromDb(float db) {
		
		if (maxDbDetected < db) {
			if ((int)(db / 50) <= 2)
				maxDbDetected = db;
		}
		
		dbIncrement = maxDbDetected / 6.0f;
		
		if (db <= dbIncrement * 2) {
			return newMouthType(0);
		}
		else if ((dbIncrement * 2) < db && db <= dbIncrement * 2.5) {
			return newMouthType(1);
		}
		else if (dbIncrement * 2.5 < db && db <= dbIncrement * 3) {
			return newMouthType(2);
		}
		else if (dbIncrement * 3 < db && db <= dbIncrement * 4) {
			return newMouthType(3);
		}
		else if (dbIncrement * 4 < db && db <= dbIncrement * 5) {
			return newMouthType(4);
		}
		else if (dbIncrement * 5 < db) {
			return newMouthType(5);
		}

		return newMouthType(0);
	}
	
	private int mPrevMouthType = 0;
	/**
	 * Moves at most one type per call toward the target, so a jump from 0 to 3 shows 1, then 2,
	 * then 3 over three readings.
	 */
	private int newMouthType(int mouthType) {
		if (mouthType > mPrevMouthType) {
			mPrevMouthType++;
		} else if (mouthType < mPrevMouthType) {
			mPrevMouthType--;
		}
		return mPrevMouthType;
	}
	
	/**
	 * Builds the item for mCurVisibleLightIndex directly into the swipeable container.
	 */
	private void loadLight() {
		UDebug.printStackTrace();
		mAdapter.instantiateItem(swipeable_light_layout, mCurVisibleLightIndex);
	}
}
