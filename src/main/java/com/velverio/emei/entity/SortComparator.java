/*
 * Sorts ApproachEntity values by getRssi from highest to lowest; for example -60 comes before -80,
 * and equal values compare 0.
 */
package com.velverio.emei.entity;

import java.util.Comparator;

public class SortComparator implements Comparator<ApproachEntity> {
	@Override
	public int compare(ApproachEntity lhs, ApproachEntity rhs) {
		int order = 0;
		if (lhs.getRssi() < rhs.getRssi())
			order = 1;
		else if (lhs.getRssi() == rhs.getRssi())
			order = 0;
		else if (lhs.getRssi() > rhs.getRssi())
			order = -1;
		return order;
	}
}
