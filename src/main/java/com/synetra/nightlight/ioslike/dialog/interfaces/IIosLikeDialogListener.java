package com.synetra.nightlight.ioslike.dialog.interfaces;

/**
 * ios like simple dialog listener
 */
public interface IIosLikeDialogListener {

	/**
	 * Triggered when one of the dialog's buttons is clicked.
	 *
	 * @param buttonId
	 * 			the id of the clicked button
	 */
	public void onIosLikeDialogBtnsClick(int buttonId);
}
