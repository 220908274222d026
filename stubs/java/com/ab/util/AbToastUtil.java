// Stand-in for the AndBase library's AbToastUtil (com.ab), written from this app's callers:
// a short toast; empty text shows nothing.
package com.ab.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class AbToastUtil {

	public static void showToast(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
