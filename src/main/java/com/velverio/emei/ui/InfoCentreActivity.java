/*
 * Hosts a three-tab information screen whose tabs swap fragments in the news_frame container,
 * starting with LuntanFragment on the forum tab. A single click listener serves every title-bar
 * view. A tab click restyles all three tab labels so only the chosen one carries its highlight
 * background and title colour, then replaces the fragment. The edit icon is visible only while the
 * forum tab is active and opens LuntanSubActivity. The back icon and the hardware back key close
 * the screen with a slide-out animation.
 */
package com.velverio.emei.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.ui.fragment.LuntanFragment;
import com.velverio.emei.ui.fragment.OnlineFragment;
import com.velverio.emei.ui.fragment.SubjectFragment;

public class InfoCentreActivity extends FragmentActivity{

    private ImageView info_title_back;
    private TextView info_title_forum;
    private TextView info_title_overcome;
    private TextView info_title_complaint;
    private ImageView info_title_editer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // The first fragment is committed before initControl. commitAllowingStateLoss lets the
        // commit go ahead even after state has been saved, but the transaction may then be lost on
        // restore. On recreation this replaces any restored fragment with a fresh LuntanFragment.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        LuntanFragment lf = new LuntanFragment();
        transaction.replace(R.id.news_frame, lf);
        transaction.commitAllowingStateLoss();
        initControl();
    }

    /**
     * Binds the title-bar views; all of them, including the back icon, share titleClickListener,
     * which branches on view id.
     */
    private void initControl() {
        info_title_back = (ImageView) findViewById(R.id.info_title_back);
        info_title_back.setOnClickListener(titleClickListener);
        info_title_forum = (TextView) findViewById(R.id.info_title_forum);
        info_title_overcome = (TextView) findViewById(R.id.info_title_overcome);
        info_title_complaint = (TextView) findViewById(R.id.info_title_complaint);
        info_title_editer = (ImageView) findViewById(R.id.info_title_editer);
        info_title_forum.setOnClickListener(titleClickListener);
        info_title_overcome.setOnClickListener(titleClickListener);
        info_title_complaint.setOnClickListener(titleClickListener);
        info_title_editer.setOnClickListener(titleClickListener);
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A transaction is begun on every click, but only the three tab branches replace and
            // commit it.
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            switch (v.getId()) {
                case R.id.info_title_back:
                    InfoCentreActivity.this.finish();
                    InfoCentreActivity.this.overridePendingTransition(0, R.anim.push_right_out);
                    break;
                case R.id.info_title_forum:
                    // The selected tab gets its own background drawable and top_title_color text,
                    // and the other two get no background and white text.
                    info_title_forum.setBackgroundResource(R.drawable.info_title_forum_bg);
                    info_title_forum.setTextColor(getResources().getColor(R.color.top_title_color));
                    info_title_overcome.setBackground(null);
                    info_title_overcome.setTextColor(getResources().getColor(R.color.white));
                    info_title_complaint.setBackground(null);
                    info_title_complaint.setTextColor(getResources().getColor(R.color.white));
                    // The edit icon shows only on the forum tab; the other tabs set it INVISIBLE,
                    // so it still takes its place in the title bar.
                    info_title_editer.setVisibility(View.VISIBLE);
                    // Each tab click builds a new fragment instance, and replace removes the
                    // current one, so a tab's state is not kept when switching away and back.
                    LuntanFragment lf = new LuntanFragment();
                    transaction.replace(R.id.news_frame, lf);
                    transaction.commitAllowingStateLoss();
                    break;
                case R.id.info_title_overcome:
                    info_title_forum.setBackground(null);
                    info_title_forum.setTextColor(getResources().getColor(R.color.white));
                    info_title_overcome.setBackgroundResource(R.drawable.info_title_overcome_bg);
                    info_title_overcome.setTextColor(getResources().getColor(R.color.top_title_color));
                    info_title_complaint.setBackground(null);
                    info_title_complaint.setTextColor(getResources().getColor(R.color.white));
                    info_title_editer.setVisibility(View.INVISIBLE);
                    OnlineFragment fragment = new OnlineFragment();
                    transaction.replace(R.id.news_frame, fragment);
                    transaction.commitAllowingStateLoss();
                    break;
                case R.id.info_title_complaint:
                    info_title_forum.setBackground(null);
                    info_title_forum.setTextColor(getResources().getColor(R.color.white));
                    info_title_overcome.setBackground(null);
                    info_title_overcome.setTextColor(getResources().getColor(R.color.white));
                    info_title_complaint.setBackgroundResource(R.drawable.info_title_complaint_bg);
                    info_title_complaint.setTextColor(getResources().getColor(R.color.top_title_color));
                    info_title_editer.setVisibility(View.INVISIBLE);
                    SubjectFragment sf = new SubjectFragment();
                    transaction.replace(R.id.news_frame, sf);
                    transaction.commitAllowingStateLoss();
                    break;
                case R.id.info_title_editer:
                    // Opens LuntanSubActivity on top, sliding in from the left; this screen stays
                    // underneath on the back stack.
                    Intent intent = new Intent(InfoCentreActivity.this, LuntanSubActivity.class);
                    InfoCentreActivity.this.startActivity(intent);
                    InfoCentreActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes with the same slide-out animation as the back icon, and the event is
            // still passed to the superclass.
            finish();
            overridePendingTransition(0, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
