/*
 * Shows each nearby exhibitor as a title-only row, hiding the picture and the second text line of
 * the shared row layout.
 */
package com.velverio.emei.adapter;

import android.app.Activity;
import android.view.View;

import com.velverio.emei.entity.ApproachEntity;

import java.util.List;

/**
 * Nearby exhibitors in the indoor map's popup: their titles.
 */
public class ApproachAdapter extends RowAdapter<ApproachEntity> {

	public ApproachAdapter(Activity activity, List<ApproachEntity> list) {
		super(activity, list);
	}

	@Override
	protected void bind(int position, ApproachEntity item, Row row) {
		row.img.setVisibility(View.GONE);
		row.title.setText(item.getTitle());
		row.text.setVisibility(View.GONE);
	}
}
