/*
 * A ProgressDialog showing the given message that the back key cannot dismiss, so callers must
 * dismiss it themselves.
 */
package com.velverio.emei.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框: a modal spinner with a line of text.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context, String msg) {
		super(context);
		setMessage(msg);
		setCancelable(false);
	}
}
