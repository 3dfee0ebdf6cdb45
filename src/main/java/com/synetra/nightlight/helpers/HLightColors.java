package com.synetra.nightlight.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.customviews.LightEyesImageView;
import com.synetra.nightlight.debugging.CrashReport;
import com.synetra.nightlight.exceptions.SingletonDataUnavailable;
import com.synetra.nightlight.exceptions.helpers.HSingletonDataUnavailable;
import com.synetra.nightlight.interfaces.IAMainDisableTouchListener;
import com.synetra.nightlight.jsondata.entities.ELight;
import com.synetra.nightlight.jsondata.helpers.HBackgrounds;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.transformations.LargeImagesBitmapTransform;
import com.synetra.nightlight.utils.UBitmap;
import com.synetra.nightlight.utils.UDebug;
import com.synetra.nightlight.utils.UMisc;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UViews;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Cycles a light through a fixed colour list, maps each colour to a drawable name suffix, and
 * loads the light and background images through Picasso.
 */
public class HLightColors {

	

	/****************************************************************************************************************************************************
	 * MEMBERS
	 ****************************************************************************************************************************************************/
	public static final boolean CUT_IMAGES_IN_HALF = true;
	
	
	
	/****************************************************************************************************************************************************
	 * MEMBERS
	 ****************************************************************************************************************************************************/
	// Colors :: first is not changing color # then 6 basic colors
	// DO NOT MESS UP ITS ORDER
	// First value is ALWAYS the NO changing color value
	// MAKE SURE, TO AT THE END OF ALL INDEXES --> "MAGENTA"
	private static List<Integer> mColors = new ArrayList<Integer>()
	{
		{ 
			// Index 0 gets no drawable suffix. TRANSPARENT is rewritten to WHITE before loading,
			// and WHITE is not in the list, so it also gets no suffix.
			add(Color.TRANSPARENT); // LET'S KEEP THIS ONE ALWAYS AS THE FIRST !!!
	        add(Color.RED); // basic colors in the middle
	        add(Color.GREEN);
	        // List positions double as drawable suffixes (purple is "_3") and must match
	        // getColorConstantFromIndex. Reordering changes which drawables load.
	        add(Color.parseColor("#800080")); // Purple
	        add(Color.CYAN);
	        add(Color.YELLOW);
	        // After the last entry, the cycle wraps back to index 0.
	        add(Color.MAGENTA); // LET'S KEEP THIS ONE ALWAYS AS THE LAST !!!
	    }
	};
	
	
	
	/****************************************************************************************************************************************************
	 * PUBLIC INTERFACE
	 ****************************************************************************************************************************************************/
	public static int getFirst()
	{
		return mColors.get(0);
	}
	
	/**
	 * Examples: RED (index 1) gives GREEN, MAGENTA (index 6) gives TRANSPARENT, and a colour not
	 * in the list, such as WHITE, gives RED.
	 */
	public static int getNext(int color)
	{
		// retrieve index
		int index = mColors.indexOf(color);
		// get next
		return (index == -1) ? mColors.get(1) : (mColors.size() == (index + 1)) ? getFirst() : mColors.get(index + 1);
	}
	
	public static int getNextAndOverride(Context ctx, ELight light)
	{
		// retrieve index
		int color = light.curColorScale;
		// For a known colour, the event names the colour being left, not the new one. Example: RED
		// to GREEN logs "Night_light_color_RED".
		int index = mColors.indexOf(color);
		// get next and override
		int res = (index == -1) ? (light.curColorScale=mColors.get(1)) : (mColors.size() == (index + 1)) ? (light.curColorScale=getFirst()) : (light.curColorScale=mColors.get(index + 1));
		
		// event log (none when wrapping around to the first color)
		if(index == -1)
		    HGA.setEvent(ctx, HGA.CATEG_NIGHTLIGHT, "Night_light_color_" + HLightColors.getColorConstantFromIndex(0), "Changement de couleur");
		else if (mColors.size() != (index + 1))
		    HGA.setEvent(ctx, HGA.CATEG_NIGHTLIGHT, "Night_light_color_" + HLightColors.getColorConstantFromIndex(index), "Changement de couleur");
		
		return res;
	}
	
	public static void setColorScaleForLight(Context ctx, View price_container, ImageView light_image, ImageView eyes_image, ImageView mouth_image, ELight light, View progress_spinner, boolean useAsync, IAMainDisableTouchListener disableTouchCallback)
	{
		// always loaded in async
		if(true)
		{
			// show spinner
			progress_spinner.setVisibility(View.VISIBLE);
			
			// cancel previous
			Picasso.with(ctx).cancelRequest(light_image);
			// Cancelling also drops the earlier request's callback, so an older load cannot finish
			// over this one.
			Picasso.with(ctx).cancelRequest(eyes_image);
			Picasso.with(ctx).cancelRequest(mouth_image);
			
			// sanity check
            if(light != null && light.curColorScale == Color.TRANSPARENT)
            {
                // WHITE is not in mColors, so it loads the unsuffixed drawable, and the next
                // colour change goes to RED.
                light.curColorScale = Color.WHITE;
            }
			
			// invisible the eyes while loading (to have proper positionning right after)
			UViews.setVisibility(false, eyes_image, mouth_image);
			
			// load in async
			HLightColors.loadLightImageAsync(ctx, price_container, light_image, eyes_image, mouth_image, light, progress_spinner, disableTouchCallback);
		}
	}
    
    /**
     * The size limit comes from screen width. Example: 1080 gives a max width of 972 and a max
     * height of 972/0.75 = 1296. When no drawable matches (res is 0), nothing loads and
     * onLoadImagesFinished is called at once.
     */
    private static void loadLightImageAsync(final Context ctx, final View price_container, final ImageView light_image, final ImageView eyes_image, final ImageView mouth_image, final ELight light, final View progress_spinner, final IAMainDisableTouchListener disableTouchCallback)
    {
        // get max dims allowed
        int maxHeight, maxWidth;
        // get screen width
        maxWidth = UScreen.getScreenWidth(ctx);
        // get max width
        maxWidth = (int) (maxWidth * 0.9f);
        // get max height
        maxHeight = (int) (maxWidth / 0.75f);
            
        // recycle bitmap !!!!!!
        UBitmap.recycleBitmap(light_image);
            
        // get image to load
        int res = HLightColors.getColoredAnimalResIdFromLight(ctx, light);
            
        // do it only if ID is valid
        if(res != 0)
        {
            // set resource with callback
            Picasso.with(ctx).load(res).transform(new LargeImagesBitmapTransform(maxWidth, maxHeight)).resize(maxWidth, maxHeight).centerInside().noFade().skipMemoryCache().into(light_image, new Callback(){
                //--- success
                @Override
                public void onSuccess() {
                    // perform operation !
                    HLightColors.onLoadImagesFinished(light_image, price_container, eyes_image, mouth_image, light, progress_spinner, disableTouchCallback);
                }
                //--- error
                @Override
                public void onError() {
                    // perform operation even if error !
                    HLightColors.onLoadImagesFinished(light_image, price_container, eyes_image, mouth_image, light, progress_spinner, disableTouchCallback);
                }});
        }
        else
            HLightColors.onLoadImagesFinished(light_image, price_container, eyes_image, mouth_image, light, progress_spinner, disableTouchCallback);
    }
    
    /**
     * Runs on both success and error so the UI is restored either way. eyes_image must be a
     * LightEyesImageView for the cast.
     */
    private static void onLoadImagesFinished(final ImageView light_image, final View price_container, final ImageView eyes_image, final ImageView mouth_image, final ELight light, final View progress_spinner, final IAMainDisableTouchListener disableTouchCallback)
    {
        // visible eyes again
        UViews.setVisibility(true, eyes_image, mouth_image);
            
        // IMPORTANT : check that eyes are not null AND the ones above
        if(UMisc.allObjectsExist(light, light_image, eyes_image, mouth_image, progress_spinner))
        {
            // set new eyes base
            ((LightEyesImageView)eyes_image).setDefaultEyes();
            
            // enable touch !!!!!!!
            if(disableTouchCallback != null)
                disableTouchCallback.enableTouch();
            
            // must not be debuggable either for that particular check
            try
            {
                // show the price if the light is not owned in any way
                if(!UDebug.isDebuggable() && !light.isOwned() && !HLights.instance().getValues().isPackOwned() && !HLights.instance().haveRedeemedGift(light))
                    price_container.setVisibility(View.VISIBLE);
            }
            catch (SingletonDataUnavailable e)
            {
                // Hit the recovery chain because SingletonDataUnavailable has been LAUNCHED
                if(light_image != null && light_image.getContext() != null)
                    HSingletonDataUnavailable.instance().exitApplication((Activity) light_image.getContext());
            }

            // invisible progress
            progress_spinner.setVisibility(View.INVISIBLE);
        }
        
        // !!!!!
        // error for debugging purposes
        // !!!!!
        else {
            // The four references are included in the report to show which one was null.
            CrashReport.generateNonFatalException("Reason why eyes might not show up :: " + light + "|" + light_image + "|" + eyes_image + "|" + mouth_image);
        }
    }
	
	/**
	 * The background is limited to 40% of the screen height, with width 1.04 times that. Example:
	 * 1920 gives 768 and 798.
	 */
	public static void setColorScaleForBackground(final Context ctx, final ImageView image, final ELight light)
    {
        try
    	{
            // cancel previous
            Picasso.with(ctx).cancelRequest(image);
            
    		// recycle bitmap !!!!!!
            UBitmap.recycleBitmap(image);
            
            // get max dims allowed
            int maxHeight, maxWidth;
            // get screen height
            maxHeight = UScreen.getScreenHeight(ctx);
            // get max height
            maxHeight = (int) (maxHeight * 0.4f);
            // get max width
            maxWidth = (int) (maxHeight * 1.04f);

    		// do it only if the param image has a resource
    		// set resource with callback
    		if(HBackgrounds.instance().getBackgroundImageResById(light) != 0)
    		{
                // The resource is set synchronously so something shows before Picasso finishes. An
                // OutOfMemoryError is swallowed and the Picasso load is still attempted.
                try
                {
                    image.setImageResource(HBackgrounds.instance().getColoredBackgroundResIdFromLight(ctx, light));
                } catch (OutOfMemoryError e) {
                    // ignore
                }
    			Picasso.with(ctx).load(HBackgrounds.instance().getColoredBackgroundResIdFromLight(ctx, light)).transform(new LargeImagesBitmapTransform(maxWidth, maxHeight)).resize(maxWidth, maxHeight).skipMemoryCache().noFade().into(image, new Callback(){
    				//--- success
    				@Override
    				public void onSuccess() {
    					// nothing to do on success for now
    					if(image != null && light != null)
    					{
    					}
    				}
    				//--- error
    				@Override
    				public void onError() {
    				}});
    		}
    	}
    	catch (SingletonDataUnavailable e)
    	{
    		// ctx must be an Activity here, or this cast throws.
    		HSingletonDataUnavailable.instance().exitApplication((Activity)ctx);
    	}
    }
	
	
	
	/****************************************************************************************************************************************************
	 * TOOLS
	 ****************************************************************************************************************************************************/
	private static int getColoredAnimalResIdFromLight(Context ctx, ELight light)
	{
		// 0 means no drawable. It is returned when ctx or light is null, or when getIdentifier
		// finds no match.
		int res = 0;
		if(ctx != null && light != null)
		{
			// ctx must be an Activity, or this cast throws a ClassCastException.
			Activity activity = (Activity) ctx;
			Resources resources = ctx.getResources();
            UDebug.log("=== light :: " + light.file + HLightColors.getIndexFromColor(light.curColorScale));
            // The drawable name is light.file plus the colour suffix. Example: file F with GREEN
            // looks up "F_2".
            res = resources.getIdentifier(light.file + HLightColors.getIndexFromColor(light.curColorScale), "drawable", activity.getPackageName());
		}
		return res;
	}
	
	public static String getIndexFromColor(Integer color)
	{
		// the first color (or an unknown one) gets no suffix, the others get "_" + their index
		int index = mColors.indexOf(color);
		// Index 0 and index -1 (not found) both produce an empty suffix.
		return (index <= 0) ? "" : ("_" + index);
	}
	
	/**
	 * Cases follow the mColors order, and any out-of-range index maps to "CLEAR".
	 */
	private static String getColorConstantFromIndex(int index)
	{
		String res = "";
		
		switch(index)
		{
			case 0:
				res = "CLEAR"; break;
			case 1:
				res = "RED"; break;
			case 2: 
				res = "GREEN"; break;
			case 3: 
				res = "PURPLE"; break;
			case 4: 
				res = "CYAN"; break;
			case 5: 
				res = "YELLOW"; break;
			case 6: 
				res = "MAGENTA"; break;
			default:
				res = "CLEAR"; break;
		}
		
		return res;
	}
	

}
