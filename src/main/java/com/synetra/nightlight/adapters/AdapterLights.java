/*
 * Supplies the pages of a ViewPager of night lights, reading both the count and each light from
 * the HLights singleton. instantiateItem configures the animal's eyes, mouth, colour scale and
 * brightness overlay. For lights that are not owned, not in an owned pack and not a redeemed gift,
 * release builds show a lock or gift panel that reports taps to the listener. One
 * SwipeDismissTouchListener is shared by all pages, and each instantiation replaces its touch
 * callback. Whenever the singleton data is unavailable, the application is exited through
 * HSingletonDataUnavailable, so the context must be an Activity.
 */
package com.synetra.nightlight.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.callbacks.ListItemTouchCallback;
import com.synetra.nightlight.callbacks.SwipeDismissTouchListener;
import com.synetra.nightlight.customviews.LightBlackOverlayView;
import com.synetra.nightlight.customviews.LightEyesImageView;
import com.synetra.nightlight.customviews.LightMouthImageView;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.helpers.HBrightness;
import com.synetra.nightlight.interfaces.ILightsAdapterListener;
import com.synetra.nightlight.interfaces.dummy.DILightsAdapterListener;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.jsondata.entities.ELights;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.utils.Trifecta;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UViews;
import com.squareup.picasso.Picasso;

public class AdapterLights extends PagerAdapter {

    private final float PRICE_CONTAINER_WIDTH_FRAC = .75f; // fraction of screen width taken by price container
    private final float LOCK_IMAGE_HEIGHT_FRAC = .3f; // fraction of price container width taken by lock image
    private LayoutInflater mInflater;
    private Context mCtx;
    private ILightsAdapterListener mListener;
    private ListItemTouchCallback.OnListItemTouchListener<Trifecta<ELight, View, Trifecta<ImageView, ImageView, ImageView>>> mTouchListener;
    private SwipeDismissTouchListener mSwipeDismissTouchListener;
    private ILightNotifyDataSetChanged mOnNotifyDataSetchangedCallback;
    /**
     * Pixel sizes derived from the screen width in the constructor and reused for every page.
     */
    private int mPriceContainerW;
    private int mLockH;
    private boolean mMemoryProblems = false;

    public AdapterLights(Context ctx, ILightsAdapterListener listener,
                         ListItemTouchCallback.OnListItemTouchListener<Trifecta<ELight, View, Trifecta<ImageView, ImageView, ImageView>>> touchListener,
                         ILightNotifyDataSetChanged notifyDataSetChangedCallback,
                         SwipeDismissTouchListener swipeDismissTouchListener) {
        mCtx = ctx;
        mListener = listener;
        mTouchListener = touchListener;
        mInflater = LayoutInflater.from(mCtx);
        mOnNotifyDataSetchangedCallback = notifyDataSetChangedCallback;
        mSwipeDismissTouchListener = swipeDismissTouchListener;
        // Sizes are computed once here rather than for each page
        mPriceContainerW = (int) (UScreen.getScreenWidth(mCtx) * PRICE_CONTAINER_WIDTH_FRAC);
        // Example: a 1080 px wide screen gives 1080 × .75 = 810 px for the container and (int)(810
        // × .3) = 243 px, which is applied as the lock view's width.
        mLockH = (int) (mPriceContainerW * LOCK_IMAGE_HEIGHT_FRAC);
    }

    /*
     *  Lifecycle
     */

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // Forces the pager to recreate all pages on notifyDataSetChanged
    }

    @Override
    public int getCount() {
        try {
            // A null ELights or a null list counts as zero pages.
            ELights lights = HLights.instance().getValues();
            return lights == null || lights.getLights() == null ? 0 : lights.getLights().size();
        } catch (SingletonDataUnavailable unavailable) {
            // After the exit request the method still returns 0.
            HSingletonDataUnavailable.instance().exitApplication((Activity) mCtx);
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The event label comes from the page index. Indexes above 16 are reported as SHEEP.
        HGA.setEvent(mCtx, HGA.CATEG_NIGHTLIGHT, "Night_light_list_" + getLightConstantFromIndex(position), "Affichage veileuse");

        final ELight light;
        try {
            // Any failure here, such as missing values or an out-of-range position, yields a
            // freshly inflated, unconfigured page layout instead.
            light = HLights.instance().getValues().getLights().get(position);
        } catch (Exception e) {
            System.out.println("=== ADAPTER LIGHTS :: COULD NOT RETRIEVE LIGHT AT POS " + position);
            return mInflater.inflate(R.layout.page_item_light, container, false);
        }

        // Views are looked up in the container itself, and the container is returned as the page
        // object.
        View v = container;

        // Save ids
        final ImageView light_image = (ImageView) v.findViewById(R.id.page_item_light_animal);
        final LightEyesImageView eyes_image = (LightEyesImageView) v.findViewById(R.id.page_item_light_animal_eyes);
        final LightMouthImageView mouth_image = (LightMouthImageView) v.findViewById(R.id.page_item_light_animal_mouth);
        final LightBlackOverlayView black_overlay = (LightBlackOverlayView) v.findViewById(R.id.page_item_light_black_overlay);
        final View price_container = v.findViewById(R.id.page_item_light_price_container);

        // Configure eyes and mouth for this light
        eyes_image.configureEyes(light, position);
        mouth_image.configureMouth(light, position);

        // Cancel previous requests on this image
        Picasso.with(mCtx).cancelRequest(light_image);

        // Apply the light's colour scale
        getListener().setNightlightImageColorScale(light);

        try {
            // Set each black overlay's current brightness and alpha
            black_overlay.setTag(new Float(HBrightness.instance().get()));
            if (position == 0) { // The first page also updates brightness and alpha
                getListener().updateBrightnessAndAlpha(HBrightness.instance().get());
            }

            // Only available lights (owned / pack owned / gift redeemed) get a touch callback
            if (!light.isOwned() && !HLights.instance().getValues().isPackOwned() && !HLights.instance().haveRedeemedGift(light)) {
                // Clearing the shared listener's callback stops a locked light from reacting to
                // the touch callback a previous page left behind.
                mSwipeDismissTouchListener.setTouchCallback(null);
            } else {
                // The touch callback bundles the light from getLightByPosition, its overlay and
                // the three image views, together with the position.
                mSwipeDismissTouchListener.setTouchCallback(new ListItemTouchCallback<>(mTouchListener, new Trifecta<>(HLights.instance().getLightByPosition(position), black_overlay, new Trifecta<>(light_image, eyes_image, mouth_image)), position));
            }

            // Lock the light if it is not yet owned and set the buy button to start a purchase --- if a gift is available, show a gift icon
            if (!UDebug.isDebuggable() && !light.isOwned() && !HLights.instance().getValues().isPackOwned() && !HLights.instance().haveRedeemedGift(light)) {
                final ImageView lock_image = (ImageView) v.findViewById(R.id.page_item_light_price_lock);
                final TextView price_tv = (TextView) v.findViewById(R.id.page_item_light_price_value);

                UViews.makeVisible(price_container);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) price_container.getLayoutParams();
                // Width from the constructor, about three quarters of the screen.
                lp.width = mPriceContainerW;
                price_container.setLayoutParams(lp);

                // Same view as lock_image; resized to mLockH.
                View lock_iv = v.findViewById(R.id.page_item_light_price_lock);
                lp = (RelativeLayout.LayoutParams) lock_iv.getLayoutParams();
                lp.width = mLockH;
                lock_iv.setLayoutParams(lp);

                UViews.setTextToView((TextView) v.findViewById(R.id.page_item_light_price_title), light.description);

                // Buy
                price_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tapped light and its page position to the listener.
                        getListener().onLockImageClicked(light, position);
                    }
                });

                // If daily gift : show gift icon instead of price
                if (HLights.instance().isDailyGift(light)) {
                    // The gift icon replaces the lock, and the price is hidden.
                    Picasso.with(mCtx).load(R.drawable.ic_gift_large).into(lock_image);
                    UViews.makeGone(price_tv);
                } else {
                    UViews.makeVisible(price_tv);
                    Picasso.with(mCtx).load(R.drawable.ic_lock_large).into((ImageView) v.findViewById(R.id.page_item_light_price_lock));
                    UViews.setTextToView(price_tv, light.priceWithSymbol);
                }
            } else {
                // Light is available (or debug build): hide the lock overlay and clear the price texts
                UViews.makeGone(price_container);
                // Empty texts ensure no title or price from an earlier binding remains on these
                // views.
                UViews.setTextToView((TextView) v.findViewById(R.id.page_item_light_price_title), "");
                UViews.setTextToView((TextView) v.findViewById(R.id.page_item_light_price_value), "");
            }
        } catch (SingletonDataUnavailable unavailable) {
            HSingletonDataUnavailable.instance().exitApplication((Activity) mCtx);
        }

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned for this page.
        container.removeView((RelativeLayout) object);
    }


    //////// Misc ///////////////////////////////////////////////////////////////////
    @Override
    public void notifyDataSetChanged() {
        // The pager refresh is requested before the external callback runs.
        super.notifyDataSetChanged();
        if (mOnNotifyDataSetchangedCallback != null) {
            mOnNotifyDataSetchangedCallback.onLightNotifyDataSetChanged();
        }
    }
    /**
     * Calls the superclass directly, so the ILightNotifyDataSetChanged callback is skipped.
     * Because of POSITION_NONE, the pager still rebuilds every page.
     */
    public void onMemoryProblems() {
        mMemoryProblems = false;
        super.notifyDataSetChanged();
    }


    //////// Private Helpers ////////////////////////////////////////////////////////
    private ILightsAdapterListener getListener() {
        // A null listener is replaced by a new DILightsAdapterListener on each call, so callers
        // need no null checks.
        return mListener == null ? new DILightsAdapterListener() : mListener;
    }

    /**
     * Maps a page index to an analytics label. Index 0 and any index outside 0–16 both give SHEEP.
     */
    private static String getLightConstantFromIndex(int lightIdx) {
        switch (lightIdx) {
            case 0: return "SHEEP";
            case 1: return "ELEPHANT";
            case 2: return "GIRAFFE";
            case 3: return "ZEBRA";
            case 4: return "BUTTERFLY";
            case 5: return "MOUSE";
            case 6: return "PANDA";
            case 7: return "TIGER";
            case 8: return "FROG";
            case 9: return "CHICK";
            case 10: return "LADY_BUG";
            case 11: return "SNAIL";
            case 12: return "HEDGEHOG";
            case 13: return "RABBIT";
            case 14: return "BEAR";
            case 15: return "CHICKEN";
            case 16: return "DOG";
            default: return "SHEEP";
        }
    }

    //////// Interfaces /////////////////////////////////////////////////////////////
    public interface ILightNotifyDataSetChanged {
        /**
         * Called after every notifyDataSetChanged on this adapter, but not from onMemoryProblems.
         */
        void onLightNotifyDataSetChanged();
    }
}
