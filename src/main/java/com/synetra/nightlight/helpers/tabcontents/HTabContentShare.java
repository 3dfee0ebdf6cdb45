/*
 * Wires the share tab's four action views and its close button to the tab content listener,
 * logging an HGA analytics event before each forwarded call. The constructor runs init after
 * super. init stores the container, finds the close button and registers this class for the four
 * clicks, then lets the base colour and wire the close button. onInView adds a view event on top
 * of the base show logic.
 */
package com.synetra.nightlight.helpers.tabcontents;

import android.view.View;

import com.synetra.nightlight.R;
import com.synetra.nightlight.analytics.HGA;
import com.synetra.nightlight.interfaces.ITabContentListener;
import com.synetra.nightlight.utils.UViews;

/**
	See interface for javadoc
*/
public class HTabContentShare extends HTabContentBase 
                              implements View.OnClickListener{
	////
	// Constructor
	//

	public HTabContentShare( View containing_view, ITabContentListener tab_content_listener ){
		super( containing_view, tab_content_listener );
		// Needed here because the base constructor stores only the context, resources and
		// listener.
		init( containing_view );
	}


	////
	// Overrides
	//

	@Override
	public void onClick( View view ){
		// One listener serves all four views, so they are told apart by id; any other id is
		// ignored.
		int id = view.getId();
		if( id == R.id.tab_content_share_more_apps ){
			HGA.setEvent( ctx, HGA.CATEG_SHARE, "Share_click_more_apps", "Click Social > plus d'apps" ); 
			listener.onShareMoreAppsClicked(); 
		} else if( id == R.id.tab_content_share_rate ){
			HGA.setEvent( ctx, HGA.CATEG_SHARE, "Share_click_rate", "Click noter" ); 
			listener.onShareRateClicked(); 
		} else if( id == R.id.tab_content_share_email ){
			HGA.setEvent( ctx, HGA.CATEG_SHARE, "Share_click_contact_mail", "Click Email contact" ); 
			listener.onShareEmailClicked(); 
		} else if( id == R.id.tab_content_share_fb ){
			HGA.setEvent( ctx, HGA.CATEG_SHARE, "Share_click_social", "Click Social" ); 
			listener.onShareFBClicked(); 
		}
	}

	@Override
	public void onInView(){
		// The event is logged on every call, even when the base skips showing because the content
		// is already in view.
		super.onInView();
		HGA.setEvent( ctx, HGA.CATEG_SHARE, "Share_view", "Affichage vue info" );
	}

	@Override
	protected int getTabContentColorScheme(){
		// The base setupCloseBtn paints the close button with this colour.
		return R.color.scheme_dark_green;
	}


	////
	// Methods
	//
	@Override
	public void init( View container ){
		tab_content_container = container;
		// Must be set before super.init below, since setupCloseBtn does nothing when close_btn is
		// null.
		close_btn = container.findViewById( R.id.tab_content_share_close_btn );
		UViews.setOnClickListenerToViews( this, container, new int[]{
			R.id.tab_content_share_more_apps, R.id.tab_content_share_rate, R.id.tab_content_share_email, R.id.tab_content_share_fb
		});
		super.init( container );
	}
}
