/*
 * Builds a province list and a parallel list of each province's cities from a string-array
 * resource, then shows the provinces. Tapping one passes that province and its cities to
 * PersonCityItemActivity with request code 0. A result code 1 from it is forwarded unchanged to
 * this screen's caller, and this screen closes. The title's button and the hardware back key both
 * return RESULT_CANCELED instead.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.adapter.PersonCityItemAdapter;
import com.velverio.emei.entity.WholeCityEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 家乡: lists the provinces; a tap opens {@link PersonCityItemActivity} with that province's cities,
 * whose result (1 + "person" after the hometown is saved) goes back to the caller.
 */
public class PersonCityActivity extends Activity {

	/**
	 * Indexed like cities: states.get(i) is the province whose city names are cities.get(i), and
	 * the tapped row's position is used as that index.
	 */
	private List<String> states = new ArrayList<String>();
	private List<List<String>> cities = new ArrayList<List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// Each entry is "province|city,city,..."
		for (String row : getResources().getStringArray(R.array.provinces)) {
			// The pipe is escaped because split takes a regex. Every row must contain a pipe, or
			// parts[1] does not exist. Example: "A|x,y" gives the state "A" and the cities [x, y].
			String[] parts = row.split("\\|");
			states.add(parts[0]);
			// Arrays.asList gives a fixed-size list backed by the split array.
			cities.add(Arrays.asList(parts[1].split(",")));
		}
		((TextView) findViewById(R.id.spinner_nav)).setText(R.string.person_city_title);
		findViewById(R.id.person_group_down).setVisibility(View.GONE);
		findViewById(R.id.btn_ctg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		ListView listView = (ListView) findViewById(R.id.activity_city_listview);
		listView.setAdapter(new PersonCityItemAdapter(this, states));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WholeCityEntity bean = new WholeCityEntity(states.get(position), cities.get(position));
				Intent intent = new Intent(PersonCityActivity.this, PersonCityItemActivity.class);
				intent.putExtra("bean", bean);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city screen's saved result is handled. A cancelled city screen leaves this list
		// open, so another province can be picked.
		if (requestCode == 0 && resultCode == 1) {
			setResult(1, data);
			finish();
		}
	}

	private void back() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true marks the key as handled, so super.onKeyDown is not reached for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
