// Stand-in for the AndBase library's AbActivity (com.ab), written from this app's callers:
// the forum screens use it as a plain support FragmentActivity.
package com.ab.activity;

import android.support.v4.app.FragmentActivity;

public class AbActivity extends FragmentActivity {
}
