package com.velverio.emei.entity;

import java.util.Comparator;

public class SortComparator implements Comparator<ApproachEntity> {
	@Override
	public int compare(ApproachEntity lhs, ApproachEntity rhs) {
		int flag = 0;
		if (lhs.getRssi() < rhs.getRssi())
			flag = 1;
		else if (lhs.getRssi() == rhs.getRssi())
			flag = 0;
		else if (lhs.getRssi() > rhs.getRssi())
			flag = -1;
		return flag;
	}
}
