/*
 * Lists exhibitors with a letter header shown only on the first row of each index letter, found by
 * scanning the list from the top.
 */
package com.velverio.emei.adapter;

import android.app.Activity;
import android.view.View;

import com.velverio.emei.entity.ExhibitorsEntity;

import java.util.List;

/**
 * Exhibitor rows in A-Z order; the first row of each letter shows the letter as a header.
 */
public class ExhibiInfoAdapter extends RowAdapter<ExhibitorsEntity> {

	public ExhibiInfoAdapter(Activity activity, List<ExhibitorsEntity> list) {
		super(activity, list);
	}

	@Override
	protected void bind(int position, ExhibitorsEntity item, Row row) {
		String letter = item.getSortLetters();
		// A row is a header when the first row carrying its letter is itself; e.g. letters A, A, B
		// give headers at positions 0 and 2 only, and rows without a letter never show one.
		boolean header = letter != null && position == getPositionForSection(letter.charAt(0));
		row.letter.setVisibility(header ? View.VISIBLE : View.GONE);
		row.letter.setText(letter);
		row.img.setVisibility(View.GONE);
		row.title.setText(item.getTitle());
		row.text.setVisibility(View.GONE);
	}

	/** Position of the first row whose letter is the given one, -1 when there is none. */
	public int getPositionForSection(int section) {
		// Linear scan, so binding one row can cost a pass over every row above it.
		for (int i = 0; i < getCount(); i++) {
			String letter = list.get(i).getSortLetters();
			if (letter != null && letter.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
