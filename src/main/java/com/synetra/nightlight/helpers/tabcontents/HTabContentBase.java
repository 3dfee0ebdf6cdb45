package com.synetra.nightlight.helpers.tabcontents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.synetra.nightlight.interfaces.ITabContentHelper;
import com.synetra.nightlight.interfaces.ITabContentListener;
import com.synetra.nightlight.utils.UViews;

/**
	Base class that holds some convenient and reusable methods.
*/
public abstract class HTabContentBase implements ITabContentHelper{
	////
	// Members
	//
	protected Resources res;
	protected Context ctx;

	/**
	 * The base constructor leaves this unset; subclasses must assign it before onInView or
	 * onOutOfView run.
	 */
	protected View tab_content_container; /// The thing we will be performing showing and hiding on
	protected View close_btn;

	protected boolean mIsInView = false;

	protected ITabContentListener listener;
	
	
	////
	// Constructor
	//

	protected HTabContentBase( View containing_view, ITabContentListener tab_content_listener ){
		ctx  = containing_view.getContext();
		res  = ctx.getResources();	
		listener = tab_content_listener;
	}


	////
	// Interface
	//

	@Override
	public void init( View container ){
		// Subclasses must assign close_btn before calling this, or the button gets no color and no
		// listener.
		setupCloseBtn();
	}

	@Override
	public void setupCloseBtn(){
		// The background must be a GradientDrawable, otherwise the cast throws.
		if( close_btn != null ){
			((GradientDrawable)close_btn.getBackground()).setColor( res.getColor( getTabContentColorScheme() ) );
			close_btn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick( View v ){
					listener.onTabCloseBtnClicked();
				}
			});
		}
	}


	@Override
	public void onResume(){}

	@Override
	public void onPause(){}

	@Override
	public void onDestroy(){}

	@Override
	public void onInView(){
		// mIsInView keeps repeated calls from showing the view and bringing it to the front again.
		if( !mIsInView ){
			UViews.makeVisible( tab_content_container );	
			tab_content_container.bringToFront();
		} 
		mIsInView = true;
	}

	@Override
	public void onOutOfView(){
		if( mIsInView ){ 
			UViews.makeInvisible( tab_content_container );
		}
		mIsInView = false;
	}

	/**
		The tab content shapes use a color scheme, we need to know this so we know which color to make the close button
	*/
	protected abstract int getTabContentColorScheme();

}
