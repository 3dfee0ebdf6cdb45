package com.synetra.nightlight.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.synetra.nightlight.R;
import com.synetra.nightlight.customviews.SquareWImageView;
import com.synetra.nightlight.utils.UViews;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

/**
	Makes it easier to handle multiple tab views at once
*/
public class HTabMenu{
	/**
	 * These values are passed to ITabClickListener as tab_type; -1 is used elsewhere to mean no
	 * tab.
	 */
	public static final int TIMER = 0;
	public static final int INFO  = 1;
	public static final int SHARE = 2;
	public static final int SOUND = 3;
	
	/**
	 * Returns a color resource id, which callers pass through Resources.getColor; any value
	 * outside TIMER..SOUND throws.
	 */
	public static int getColorForTab( int tab_type ){
		switch( tab_type ){
			case TIMER: return R.color.scheme_dark_blue;
			case INFO:  return R.color.scheme_dark_orange;
			case SHARE: return R.color.scheme_dark_green;
			case SOUND: return R.color.scheme_dark_purple;
		}
		throw new IllegalArgumentException( "Unknown tab type: " + tab_type );
	}
	
	public static interface ITabClickListener{
		/**
			Called whenever a tab is clicked.
			
			@param tab_type The type of tab that was clicked {TIMER, INFO, SHARE, SOUND}
			@param same_tab_selected True when the user clicked on the tab of the tab content that is 
			currently displayed. False otherwise.
		*/
		void onTabClicked( int tab_type, boolean same_tab_selected );
	}
	
	
	/**
	 * Non-static so it can use the menu's mRes and onTabSelected; mRes must therefore be set
	 * before any TabItem is built.
	 */
	private class TabItem implements View.OnClickListener{
		////
		// Members
		//

		private int mType = -1;
		private SquareWImageView icon;
		private ViewGroup icon_wrapper;
		

		////
		// Constructor
		//

		public TabItem( ViewGroup tab_parent, int type ){
			mType = type;
			init( tab_parent );
		}


		////
		// Overrides 
		//

		@Override
		public void onClick( View v ){
			HTabMenu.this.onTabSelected( mType );
		}
		
		
		////
		// Methods
		//
		
		private void init( ViewGroup tab_parent ){
			// Expects each tab parent's first child to be a ViewGroup whose first child is the
			// SquareWImageView, otherwise the casts fail.
			icon_wrapper = (ViewGroup)tab_parent.getChildAt( 0 );
			icon = (SquareWImageView)icon_wrapper.getChildAt( 0 );
			
			// Give the icon rounded top corners in this tab's color
			UViews.setColorToSelectorNormalState( icon, R.drawable.shape_rounded_top_corners, mRes.getColor( getColorForTab( mType ) ) );
			icon.setImageResource( getIconForTab( mType ) );
			
			tab_parent.setOnClickListener( this );
		}
		
		public int getType(){ return mType; }
		
		/**
		 * Every tab gets the same type, and only the matching one gets its color, so calling this
		 * on all tabs leaves exactly one highlighted.
		 */
		public void select( int type ){
			if( type == mType ){
				icon_wrapper.setBackgroundColor( mRes.getColor( getColorForTab( mType ) ) );				
			} else{
				icon_wrapper.setBackgroundColor( mRes.getColor( android.R.color.transparent ) );				
			}
		}
	}
	

	////
	/// Members
	//
		
	private Context mCtx;
	private Resources mRes;
	private List<TabItem> mTabs;

	private int mCurTabSelected = -1;
	private ITabClickListener mTabClickListener;	

	private View content_container; // := the thing that holds the current tab view. It's always shown in the menu bar 
	private ViewGroup tab_timer_container;
	private ViewGroup tab_info_container;
	private ViewGroup tab_share_container;
	private ViewGroup tab_sound_container;
	

	////
	/// Constructors
	//
	
	private HTabMenu(){}
	/**
	 * -1 means no tab is selected and the listener is not called during construction.
	 */
	public HTabMenu( View menu_view, ITabClickListener tab_click_listener ){ this( menu_view, tab_click_listener, -1 ); }
	public HTabMenu( View menu_view, ITabClickListener tab_click_listener, int tab_to_selected_on_init ){
		mTabClickListener = tab_click_listener;
		mCtx = menu_view.getContext();
		mRes = menu_view.getResources();

		content_container   = menu_view.findViewById( R.id.a_menu_tab_content_container );
		tab_timer_container = (ViewGroup)menu_view.findViewById( R.id.a_menu_tab_timer_container );
		tab_info_container  = (ViewGroup)menu_view.findViewById( R.id.a_menu_tab_info_container );
		tab_share_container = (ViewGroup)menu_view.findViewById( R.id.a_menu_tab_share_container );
		tab_sound_container = (ViewGroup)menu_view.findViewById( R.id.a_menu_tab_sound_container );

		// Fails fast here so the rest of the class can use these containers without null checks.
		if( !UViews.allViewsExist( content_container, tab_timer_container, tab_info_container, tab_share_container, tab_sound_container ) ){
			throw new MissingResourceException( 
				"One or more of the tab menus were not found. Are you sure you added them all to the layout?", 
				HTabMenu.class.getName(), "" 
			);
		}

		// Each TabItem sets itself as its parent's click listener, so tabs become clickable as
		// soon as they are added.
		mTabs = new ArrayList<>();
		mTabs.add( new TabItem( tab_timer_container, TIMER ) );
		mTabs.add( new TabItem( tab_info_container,  INFO  ) );
		mTabs.add( new TabItem( tab_share_container, SHARE ) );
		mTabs.add( new TabItem( tab_sound_container, SOUND ) );
		
		// This calls the listener from inside the constructor, before the caller holds the new
		// HTabMenu.
		if( tab_to_selected_on_init != -1 ){
			onTabSelected( tab_to_selected_on_init );
		}
	}

	////
	/// Methods
	//

	private int getIconForTab( int tab_type ){
		switch( tab_type ){
			case TIMER: return R.drawable.ic_tab_menu_timer;
			case SOUND: return R.drawable.ic_tab_menu_sound;
			case INFO:  return R.drawable.ic_tab_menu_info;
			case SHARE: return R.drawable.ic_tab_menu_share;
		}
		throw new IllegalArgumentException( "Unknown tab type: " + tab_type );
	}

	private void onTabSelected( int tab_type ){
		// INFO only notifies the listener; highlight, content shape and mCurTabSelected stay on
		// the previous tab.
		if( tab_type == INFO ){
			if( mTabClickListener != null ){
				mTabClickListener.onTabClicked( tab_type, sameTab( tab_type ) );
			}
		} else{
			selectTab( tab_type );
			switch( tab_type ){ // The content container's corner shape depends on the selected tab
				case TIMER: UViews.setColorToSelectorNormalState( content_container, R.drawable.shape_rounded_corners_except_bottom_left, mRes.getColor( getColorForTab( tab_type ) ) ); break;
				case SHARE: UViews.setColorToSelectorNormalState( content_container, R.drawable.shape_rounded_corners_all, mRes.getColor( getColorForTab( tab_type ) ) ); break;
				case SOUND: UViews.setColorToSelectorNormalState( content_container, R.drawable.shape_rounded_corners_except_bottom_right, mRes.getColor( getColorForTab( tab_type ) ) ); break;
			}
			// same_tab_selected compares with the previous selection because mCurTabSelected is
			// updated only after this call.
			if( mTabClickListener != null ){
				mTabClickListener.onTabClicked( tab_type, sameTab( tab_type ) );
			}
			mCurTabSelected = tab_type;
		}
	}
	
	private void selectTab( int tab_to_select_type ){
		for( TabItem tab : mTabs ){
			tab.select( tab_to_select_type );
		}
	}
	
	/**
		Update the tab listener if the views were recreated due to an orientation switch for example
	*/
	public void setTabClickListener( ITabClickListener listener ){
		mTabClickListener = listener;
	}
	
	/**
		Convenience method
	*/
	public boolean sameTab( int tab_to_test ){ 
		// Always false until a tab other than INFO has been selected once.
		return (mCurTabSelected == -1) ? /* There is no previous selected tab yet */ false : (mCurTabSelected == tab_to_test); 
	}
	
	/**
		Convenience method to make analytics logging easier
	*/
	public static String getTabName( int tab_type ){
		// Unlike getColorForTab, an unknown type returns "unknown" instead of throwing.
		switch( tab_type ){
			case TIMER: return "timer";
			case INFO:  return "info";
			case SHARE: return "share";
			case SOUND: return "sound";
			default:
				return "unknown";
		}
	}
}
