/*
 * Shows the user's messages in a list with an edit mode for selecting entries. onCreate builds the
 * views around an empty list, then starts GetNewsAsyncTask. The task fetches UrlConfig.messages
 * with the application token off the UI thread and replaces the list field on success. Its
 * onPostExecute then posts message 1 to the handler, which passes the new list to the adapter. The
 * isShow flag, toggled by the edit and cancel views, decides whether an item tap changes the
 * adapter's selection or its position.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.adapter.MailboxAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.MessageEntity;
import com.velverio.emei.https.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailboxActivity extends Activity
{
	private RelativeLayout backLayout;

	private JCApplication jcApplication;

	private TextView title;
	private ImageView back;
	private TextView top_clane;
	private TextView top_editer;
	private ListView listView;
	private MailboxAdapter adapter;
	/**
	 * Starts empty so the adapter has a list before data arrives. The task later assigns a new
	 * list object, which is why the handler calls setList and not only notifyDataSetChanged.
	 */
	private List<MessageEntity> list;
	/**
	 * True while in edit mode; set by top_editer and cleared by top_clane.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mailbox);

		jcApplication = (JCApplication) getApplicationContext();

		list = new ArrayList<MessageEntity>();

		initControl();

		// Started after initControl, so the adapter already exists when the handler later uses it.
		new GetNewsAsyncTask().execute();
	}

	private void initControl()
	{
		title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.person_set_string);

		back = (ImageView) findViewById(R.id.top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(backClickListener);

		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(backClickListener);

		top_clane = (TextView) findViewById(R.id.top_clane);
		// The cancel view stays hidden until edit mode starts.
		top_clane.setVisibility(View.GONE);
		top_clane.setOnClickListener(clickListener);

		top_editer = (TextView) findViewById(R.id.top_editer);
		top_editer.setOnClickListener(clickListener);

		listView = (ListView) findViewById(R.id.news_list);

		adapter = new MailboxAdapter(MailboxActivity.this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there. Only what == 1
	 * does anything; other codes fall to default.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// In edit mode a tap goes to setSelect; otherwise it goes to setPositions. Either way
			// the list is redrawn.
			if (isShow)
			{
				adapter.setSelect(position);
				adapter.notifyDataSetChanged();
			}
			else
			{
				adapter.setPositions(position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.top_clane:
				back.setVisibility(View.VISIBLE);
				top_clane.setVisibility(View.GONE);
				isShow = false;
				adapter.setShow(isShow);
				// Leaving edit mode resets the selection with -1 before the redraw.
				adapter.setSelect(-1);
				adapter.notifyDataSetChanged();
				break;

			case R.id.top_editer:
				back.setVisibility(View.GONE);
				top_clane.setVisibility(View.VISIBLE);
				// Tapping edit while already in edit mode only repeats the visibility changes; the
				// adapter is not touched again.
				if (!isShow)
				{
					isShow = true;
					adapter.setShow(isShow);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	class GetNewsAsyncTask extends AsyncTask<JSONObject, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(JSONObject... params)
		{
			try
			{
				// Runs on the background thread: a GET with no parameters (null), carrying the
				// token from the application object.
				String result = HttpUtils.getByHttpClient(MailboxActivity.this,
						UrlConfig.messages, null,
						jcApplication.getToken());

				if (result != null)
				{
					JSONObject jsonObject = new JSONObject(result);

					// getInt throws if "status" is missing or not numeric; the catch below turns
					// that into a false result.
					int code = jsonObject.getInt("status");

					if (code == 0)
					{
						String data = jsonObject.getString("data");
						// The list field is replaced here on the background thread; the UI thread
						// reads it only later, when the handler gets message 1 from onPostExecute.
						list = MessageEntity.parse(data);
						if (list != null)
							return true;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A null body, a nonzero status, a null parse or any exception all end here. The list
			// stays empty, no refresh is posted and onPostExecute tells the failure.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// This runs on the UI thread. The refresh only happens on success, through message 1;
			// a failure is told.
			if (result)
				handler.sendEmptyMessage(1);
			else
				Toast.makeText(MailboxActivity.this, "获取信息失败!", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key closes with the same slide-out animation as the back view and back layout,
		// then the event goes on to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
