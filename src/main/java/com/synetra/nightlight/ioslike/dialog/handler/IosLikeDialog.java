/*
 * Drives a dialog built from views already present in a layout. with(...) binds to those views by
 * id and sizes the inner box; the header, subheader and btn calls then fill it, each returning
 * this for chaining. show and hide only toggle the main container between VISIBLE and INVISIBLE.
 * Each button is inflated after its own separator and is tagged with its string resource id, which
 * onClick passes on to the listener.
 */
package com.synetra.nightlight.ioslike.dialog.handler;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.ioslike.dialog.interfaces.IIosLikeDialogListener;
import com.synetra.nightlight.utils.UScreen;
import com.synetra.nightlight.utils.UViews;

import java.util.MissingResourceException;

public class IosLikeDialog implements OnClickListener {
	
	/**
	 * Share of the portrait screen width given to the inner container; a width of 1080 px gives
	 * (int)(1080 * 0.7) = 756.
	 */
	private final float WIDTH_FRAC = 0.7f;
	private boolean mHideDialogWhenBtnClicked = true;
	private IIosLikeDialogListener mCallback;
	private Resources mRes;
	private LayoutInflater mInflater;
	private View main_container, container;
	private TextView header, subheader;
	private LinearLayout btns_container;
	/**
	 * These equal the tags that btnOK, btnRetry and btnCancel set, so listeners can compare the
	 * value they receive against these constants.
	 */
	public static final int BTN_OK = R.string.reusable_ios_dialog_btn_ok;
	public static final int BTN_RETRY = R.string.reusable_ios_dialog_btn_retry;
	public static final int BTN_CANCEL = R.string.reusable_ios_dialog_btn_cancel;
	
	@Override
	public void onClick (View v) {
		// Hiding and resetting run before the callback, so a callback can build and show a new
		// dialog without it being cleared afterward; the listener itself is kept.
		if (mHideDialogWhenBtnClicked) {
			hide();
			reset();
		}
		
		if (mCallback != null) {
			mCallback.onIosLikeDialogBtnsClick((Integer)v.getTag());
		}
	}
	
	/**
	 * Hides the dialog if it is showing; returns true when it was.
	 */
	public boolean onBackPressed () {
		// Only hides; unlike a button click, it leaves the texts and buttons in place.
		if (isShowing()) {
			hide();
			return true;
		}
		
		return false;
	}
	
	public IosLikeDialog with (final View main_view) {
		// With a null view nothing is bound: the text setters then do nothing and btn throws.
		if (main_view != null) {
			mRes = main_view.getContext().getResources();
			mInflater = LayoutInflater.from(main_view.getContext());
			
			// getting the dialog view references
			main_container = main_view
					.findViewById(R.id.ios_like_dialog_main_container);
			container = main_view
					.findViewById(R.id.ios_like_dialog_container);
			header = (TextView) main_view
					.findViewById(R.id.ios_like_dialog_header);
			subheader = (TextView) main_view
					.findViewById(R.id.ios_like_dialog_subheader);
			btns_container = (LinearLayout) main_view
					.findViewById(R.id.ios_like_dialog_btns_container);

			// Only the main container is mandatory; a missing header or subheader just turns its
			// setter into a no-op.
			if (main_container == null) {
				throw new MissingResourceException(
						"The container for the IosLikeDialog is missing. Please include it in the layout.",
						IosLikeDialog.class.getSimpleName(), 
						mRes.getResourceEntryName(R.id.ios_like_dialog_main_container));
			}
			
			setInnerDialogWidth ();
		}
		
		return this;
	}
	
	public IosLikeDialog listen (final IIosLikeDialogListener callback) {
		mCallback = callback;
		return this;
	}
	
	public IosLikeDialog header (final int header_res) {
		if (header != null && mRes != null) {
			header.setText( mRes.getString(header_res) );
		}
		return this;
	}
	
	public IosLikeDialog header (final String header_txt) {
		// A null string keeps the current text.
		if (header_txt != null && header != null && mRes != null) {
			header.setText(header_txt);
		}
		return this;
	}
	
	public IosLikeDialog subheader (final int subheader_res) {
		if (subheader != null && mRes != null) {
			subheader.setText( mRes.getString(subheader_res) );
		}
		return this;
	}
	
	public IosLikeDialog subheader (final String subheader_txt) {
		if (subheader_txt != null && subheader != null && mRes != null) {
			subheader.setText(subheader_txt);
		}
		return this;
	}
	
	public IosLikeDialog hideOnAnyBtnPress (boolean hide) {
		mHideDialogWhenBtnClicked = hide;
		return this;
	}
	
	public IosLikeDialog show () {
		if (main_container != null) {
			main_container.setVisibility(View.VISIBLE);
		}
		return this;
	}
	
	public IosLikeDialog hide () {
		if (main_container != null) {
			main_container.setVisibility(View.INVISIBLE);
		}
		return this;
	}
	
	public IosLikeDialog btn (final int btn_res, final String text, final boolean bold) {
		// Unlike the text setters, adding a button without a successful with(...) fails loudly.
		if (mInflater == null || mRes == null || btns_container == null) {
			throw new NullPointerException("Make sure you call the with(...) method before anything else.");
		}
		
		// inflating the separator
		final View separator = mInflater.inflate(R.layout.ios_like_dialog_separator, btns_container, false);
		btns_container.addView(separator);
		
		// inflating the button
		final TextView btn = (TextView) mInflater.inflate(R.layout.ios_like_dialog_btn, btns_container, false);
		// Explicit text wins; a null text falls back to the resource string.
		btn.setText( text == null ? mRes.getString(btn_res) : text );
		if (bold) {
			btn.setTypeface(null, Typeface.BOLD);
		}
		// The int is boxed to an Integer, which onClick casts back when reporting the click.
		btn.setTag(btn_res);
		btn.setOnClickListener(this);
		btns_container.addView(btn);
		
		return this;
	}
	
	public IosLikeDialog btn (final int btn_res, final boolean bold) {
		return btn(btn_res, null, bold);
	}
	
	public IosLikeDialog btn (final int btn_res, final String text) {
		return btn(btn_res, text, false);
	}
	
	public IosLikeDialog btn (final int btn_res) {
		return btn(btn_res, false);
	}
	
	/**
	 * The three preset buttons are always bold.
	 */
	public IosLikeDialog btnOK () {
		return btn(R.string.reusable_ios_dialog_btn_ok, true);
	}
	
	public IosLikeDialog btnRetry () {
		return btn(R.string.reusable_ios_dialog_btn_retry, true);
	}
	
	public IosLikeDialog btnCancel () {
		return btn(R.string.reusable_ios_dialog_btn_cancel, true);
	}
	
	public IosLikeDialog clearBtns () {
		if (btns_container != null) {
			btns_container.removeAllViews();
		}
		
		return this;
	}
	
	public boolean isShowing () {
		// INVISIBLE, GONE or an unbound dialog all count as not showing.
		return main_container != null && main_container.getVisibility() == View.VISIBLE;
	}
	
	public IosLikeDialog reset () {
		return reset (false);
	}
	
	/**
	 * With false the listener survives, which is how the automatic reset in onClick keeps it.
	 */
	public IosLikeDialog reset (final boolean reset_callback) {
		clearBtns();
		UViews.setTextToView(header, "");
		UViews.setTextToView(subheader, "");
		if (reset_callback) {
			mCallback = null;
		}
		
		return this;
	}
	
	private void setInnerDialogWidth () {
		// The cast requires the container's parent to be a RelativeLayout; any other parent type
		// throws ClassCastException here.
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		params.width = (int) (UScreen.getScreenWidthInPortrait(container.getContext()) * WIDTH_FRAC);
		container.setLayoutParams(params);
	}
}
