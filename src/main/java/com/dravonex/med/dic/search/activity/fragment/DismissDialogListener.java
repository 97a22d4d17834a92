/*
 * Dialog click listener that closes the dialog it was attached to, whichever button fired it.
 */
package com.dravonex.med.dic.search.activity.fragment;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
