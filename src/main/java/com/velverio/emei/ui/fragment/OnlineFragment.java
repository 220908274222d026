/*
 * Loads the caller's online messages with the app's token, shows them in a list scrolled to the
 * newest, and sends a typed message the same way. GetMessagesAsyncTask GETs the online category
 * and replaces the list's adapter with the parsed messages. SendAsyncTask POSTs the trimmed text;
 * if the server reports status 0, it clears the input and starts a fresh GetMessagesAsyncTask so
 * the new message appears. Failures of either task are only logged or shown as a toast.
 */
package com.velverio.emei.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.adapter.MyOnlineGridViewAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.MessageObject;
import com.velverio.emei.https.HttpUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * The info centre's online tab: the tourist's conversation with the service desk (own messages on
 * the right), and an input to send a new message.
 */
public class OnlineFragment extends Fragment {

	/** Online messages: GET lists the caller's conversation, POST {category, content} adds one. */
	private static final String MESSAGES = UrlConfig.path + "/messages.app";

	private Activity activity;
	private ListView listView;
	private EditText input;
	/**
	 * Read from JCApplication once in onCreateView and sent with every request; a token changed
	 * later is not picked up until the view is created again.
	 */
	private String token;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_online, container, false);
		token = ((JCApplication) activity.getApplication()).getToken();
		listView = (ListView) view.findViewById(R.id.online_list);
		input = (EditText) view.findViewById(R.id.online_input);
		view.findViewById(R.id.online_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = input.getText().toString().trim();
				// Trimming first means whitespace-only input counts as empty, and nothing is sent.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(activity, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					new SendAsyncTask().execute(content);
				}
			}
		});
		new GetMessagesAsyncTask().execute();
		return view;
	}

	class GetMessagesAsyncTask extends AsyncTask<Void, Void, List<MessageObject>> {

		@Override
		protected List<MessageObject> doInBackground(Void... params) {
			try {
				String result = HttpUtils.getByHttpClient(activity, MESSAGES + "?category=online", null, token);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws when status is missing; the catch then yields null, and the
					// list keeps what it showed.
					if (jsonObject.getInt("status") == 0) {
						return MessageObject.parse(jsonObject.getString("data"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<MessageObject> result) {
			if (result != null) {
				// A new adapter each time: MyOnlineGridViewAdapter keeps its rows by position.
				listView.setAdapter(new MyOnlineGridViewAdapter(activity, result));
				// Scrolls to the last message so the newest is in view.
				listView.setSelection(result.size() - 1);
			}
		}
	}

	class SendAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject body = new JSONObject();
				body.put("category", "online");
				body.put("content", params[0]);
				String result = HttpUtils.postByHttpClient(activity, MESSAGES, body, token);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// Null means success. Otherwise the server's msg is shown, or the default text
					// when msg is absent.
					return jsonObject.getInt("status") == 0 ? null : jsonObject.optString("msg", "发送失败!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when there is no response or any exception occurs, so every failure reaches
			// onPostExecute with a text to show.
			return "发送失败!";
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			} else {
				// The input is cleared only after the server accepts the message, so a failed send
				// keeps the text for another try.
				input.setText("");
				new GetMessagesAsyncTask().execute();
			}
		}
	}
}
