// Stand-in for the AndBase library's AbDialogUtil (com.ab), written from this app's callers:
// one progress dialog per screen, shown with a message and removed again.
package com.ab.util;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.WeakHashMap;

public class AbDialogUtil {

	private static final WeakHashMap<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();

	/** indeterminateDrawable: a drawable id for the spinner, or 0 for the default one. */
	public static void showProgressDialog(Context context, int indeterminateDrawable, String message) {
		removeDialog(context);
		ProgressDialog dialog = new ProgressDialog(context);
		if (indeterminateDrawable != 0) {
			dialog.setIndeterminateDrawable(context.getResources().getDrawable(indeterminateDrawable));
		}
		dialog.setMessage(message);
		dialog.show();
		dialogs.put(context, dialog);
	}

	public static void removeDialog(Context context) {
		ProgressDialog dialog = dialogs.remove(context);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
