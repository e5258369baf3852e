/*
 * A ProgressDialog subclass built through a protected constructor that passes a null context.
 */
package com.minovan.manager;

import android.app.ProgressDialog;

public class LoadingDialog extends ProgressDialog {

	protected LoadingDialog() {
		super(null);
	}

}
