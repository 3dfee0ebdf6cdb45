package com.synetra.nightlight.ioslike.loader.handler;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synetra.nightlight.R;
import com.synetra.nightlight.utils.UViews;

import java.util.MissingResourceException;

/**
 * Ios like loader, that can be tapped if it is set as cancelable.
 * Contains a {@link TextView} in which you can set the message.
 */
public class IosLikeLoader implements View.OnClickListener {

	/**
	 * Loaders start non-cancellable, and reset() restores this value.
	 */
	private static final boolean DEFAULT_CANCELLABLE = false;
	private boolean mIsCancellable = DEFAULT_CANCELLABLE;
	private TextView message;

	private View main_container;

	private Resources mRes;
	private LayoutInflater mInflater;

	/**
	 * Called when a view has been clicked.
	 *
	 * @param v
	 * 	  The view that was clicked.
	 */
	public void onClick(View v) {

		// Only a tap on the main container is handled, and it hides the loader only when
		// cancellable.
		switch (v.getId()) {
		case R.id.ios_like_loader_main_container:
			if (mIsCancellable)
				hide();
			break;

		default:
			break;
		}
	}

	/**
	 * Called if the Back button was pressed.
	 *
	 * @return
	 * 	  true if the action has been handled (which means that the back action
	 * 	  should be aborted), else returns false.
	 */
	public boolean onBackPressed() {

		// While the loader is showing, Back is always consumed, even if it is not cancellable, so
		// Back is blocked until hide() is called.
		boolean handled = true;

		if (isShowing()) {
			if (mIsCancellable)
				hide();
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Starts this loader on the provided view.
	 *
	 * @param viewToSetLoaderOn
	 * 	  The view to start this loader on.
	 *
	 * @throws MissingResourceException
	 * 	  If the provided view does not contain the loader container.
	 */
	public IosLikeLoader with(View viewToSetLoaderOn) {

		// A null view leaves every field unset, so later calls do nothing instead of throwing.
		if (viewToSetLoaderOn != null) {
			mRes = viewToSetLoaderOn.getContext().getResources();
			mInflater = LayoutInflater.from(viewToSetLoaderOn.getContext());

			// The container is required, but the message view may be absent; msg() then does
			// nothing.
			main_container = viewToSetLoaderOn.findViewById(R.id.ios_like_loader_main_container);
			message = (TextView) viewToSetLoaderOn.findViewById(R.id.ios_like_loader_message);

			// The exception carries the resource entry name of the missing container id.
			if (main_container != null)
				main_container.setOnClickListener(this);
			else
				throw new MissingResourceException("The container for the IosLikeLoader is missing. Please " +
								"include it in the layout.", IosLikeLoader.class.getSimpleName(),
								mRes.getResourceEntryName(R.id.ios_like_loader_main_container));
		}
		return this;
	}

	/**
	 * Sets a message to be shown in the loader.
	 *
	 * @param msgResId
	 * 	  The resource id of the message to be shown.
	 */
	public IosLikeLoader msg(int msgResId) {

		if (message != null && mRes != null)
			message.setText(mRes.getString(msgResId));
		return this;
	}

	/**
	 * Sets a message to be shown in the loader.
	 *
	 * @param msg
	 * 	  The message to be shown.
	 */
	public IosLikeLoader msg(String msg) {

		if (msg != null && message != null && mRes != null)
			message.setText(msg);
		return this;
	}

	/**
	 * Sets if this loader can be tapped or not to cancel the loading.
	 * Taps are handled only if this loader is showing.
	 *
	 * @param isCancellable
	 * 	  true if the loading is cancelable by the user, else false.
	 */
	public IosLikeLoader setCancellable(boolean isCancellable) {

		mIsCancellable = isCancellable;
		return this;
	}

	/**
	 * Shows this loader.
	 */
	public IosLikeLoader show() {

		if (main_container != null)
			main_container.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Hides this loader.
	 */
	public IosLikeLoader hide() {

		// INVISIBLE keeps the container's layout space; isShowing() counts only VISIBLE as
		// showing.
		if (main_container != null)
			main_container.setVisibility(View.INVISIBLE);
		return this;
	}

	/**
	 * States whether this loader is showing or not.
	 *
	 * @return
	 * 	  true if the loader is showing, else returns false.
	 */
	public boolean isShowing() {

		if (main_container != null)
			return main_container.getVisibility() == View.VISIBLE;
		return false;
	}

	/**
	 * Resets this loader to its default settings.
	 */
	public IosLikeLoader reset() {

		// reset() clears text and cancellability but leaves the visibility as it is.
		UViews.setTextToView(message, "");
		mIsCancellable = DEFAULT_CANCELLABLE;
		return this;
	}
}
