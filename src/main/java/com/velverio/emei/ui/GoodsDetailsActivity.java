/*
 * Shows the details of one item passed in the launching Intent: the title comes from the
 * serialized entity, then a background task fetches the item's JSON record by its id. The task
 * reports the outcome to a main-thread Handler as message 1 or 2. On success the Handler fills the
 * text, builds one indicator dot per image and attaches the image adapter to the gallery; on
 * failure it shows a toast and closes the screen. Gallery selection changes then move the
 * highlight between dots, and the back icon, back layout and hardware back key all finish with the
 * same slide-out animation.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.emei.adapter.GalleryDetailsAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsDetailsEntity;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.MyGallery;

import java.util.List;

import org.json.JSONObject;

public class GoodsDetailsActivity extends Activity {

    private RelativeLayout backLayout;
    private ImageView back;
    private TextView top_title;
    /**
     * Read from the Intent extra "entity" in onCreate before initControl, which uses its subject
     * for the title; the fetch task appends its id to the request URL.
     */
    private NewsEntity newsEntity;
    private MyGallery gallery;
    private LinearLayout ll_focus_indicator_container = null;
    private TextView news_details_content;
    /**
     * Image paths of the loaded record, null until message 1 is handled; both the dot count and
     * the gallery adapter are built from it.
     */
    private List<String> pathList;
    private NewsDetailsEntity newsDetailsEntity;
    /**
     * Index of the currently highlighted dot, which is also its view id, because each dot's id
     * equals its index.
     */
    private int preSelImgIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_details);
        // Must run before initControl and the task, since both dereference newsEntity.
        newsEntity = (NewsEntity) getIntent().getSerializableExtra("entity");
        initControl();
        // Started after initControl so the views the Handler writes to are already bound.
        new GetNewsAsyncTask().execute();
    }

    private void initControl() {
        backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
        backLayout.setOnClickListener(clickListener);
        back = (ImageView) findViewById(R.id.top_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(clickListener);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(newsEntity.getSubject().toString());
        news_details_content = (TextView) findViewById(R.id.news_details_content);
        ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
        gallery = (MyGallery) findViewById(R.id.main_gallery);// 初始化图库
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int selIndex, long id) {
                // Gallery positions are folded into the image range, so with 3 images position 7
                // becomes 7 % 3 = 1, the second dot.
                selIndex = selIndex % pathList.size();
                // Dots are looked up by view id, which InitFocusIndicatorContainer sets to each
                // dot's index; the previous dot is reset to the plain drawable before the new one
                // is highlighted.
                ImageView preSelImg = (ImageView) ll_focus_indicator_container
                        .findViewById(preSelImgIndex);
                preSelImg.setImageDrawable(GoodsDetailsActivity.this
                        .getResources().getDrawable(R.drawable.ic_focus));
                ImageView curSelImg = (ImageView) ll_focus_indicator_container
                        .findViewById(selIndex);
                curSelImg.setImageDrawable(GoodsDetailsActivity.this
                        .getResources().getDrawable(R.drawable.ic_focus_select));
                // Remembered so the next selection can turn this dot back to the plain drawable.
                preSelImgIndex = selIndex;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Dot view ids run from 0 to size minus 1 so the selection listener can find them by index;
     * each dot is 24 by 24 pixels with 4 pixels of padding and starts unselected.
     */
    private void InitFocusIndicatorContainer() {// 通过一个循环为焦点指示容器加入ImageView
        for (int i = 0; i < pathList.size(); i++) {
            ImageView dot = new ImageView(this);
            dot.setId(i);
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
            dot.setPadding(4, 4, 4, 4);
            dot.setImageResource(R.drawable.ic_focus);
            ll_focus_indicator_container.addView(dot);
        }
    }

    /**
     * Fetches the item record off the main thread and returns true only when the response parses,
     * has status 0 and its data field yields a non-null NewsDetailsEntity.
     */
    class GetNewsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            try {
                // The request URL is UrlConfig.goodsId with the entity's id appended; a null
                // result counts as failure.
                String result = HttpUtils.getByHttpClient(
                        GoodsDetailsActivity.this,
                        UrlConfig.goodsId + newsEntity.get_id(),
                        null, null);
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("status");
                    if (code == 0) {
                        String data = jsonObject.getString("data");
                        newsDetailsEntity = NewsDetailsEntity.parseExhibi(data);
                        if (newsDetailsEntity != null) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a missing status or data key that makes JSONObject
                // throw, falls through to return false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread; the outcome goes to the Handler, where 1 renders the record
            // and 2 reports failure.
            if(result){
                handler.sendEmptyMessage(1);
            }else {
                handler.sendEmptyMessage(2);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * Handler uses that thread's looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    news_details_content.setText(newsDetailsEntity.getContent());
                    // pathList must be set before InitFocusIndicatorContainer and the adapter,
                    // because both read it.
                    pathList = newsDetailsEntity.getList();
                    InitFocusIndicatorContainer();// 初始化焦点指示条

                    GalleryDetailsAdapter adapter = new GalleryDetailsAdapter(
                            GoodsDetailsActivity.this, pathList);
                    gallery.setAdapter(adapter);
                    gallery.setFocusable(true);
                    break;
                case 2:
                    Toast.makeText(GoodsDetailsActivity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
                    // On failure the screen closes instead of staying empty.
                    GoodsDetailsActivity.this.finish();
                    GoodsDetailsActivity.this.overridePendingTransition(0,R.anim.push_right_out);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            GoodsDetailsActivity.this.overridePendingTransition(0, R.anim.push_right_out);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
