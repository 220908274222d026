/*
 * Sorts exhibitors in three steps: sort letter "#" after all others, then by the sort letter
 * string, then by the pinyin of the titles ignoring case, so Chinese and Latin titles under one
 * letter sort together.
 */
package com.velverio.emei.util;

import com.velverio.emei.entity.ExhibitorsEntity;

import java.util.Comparator;

/**
 * Orders exhibitors by index letter A-Z with "#" last, then by the pinyin of the title.
 */
public class PinyinComparator implements Comparator<ExhibitorsEntity> {

	@Override
	public int compare(ExhibitorsEntity o1, ExhibitorsEntity o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
		if (byLetter != 0) {
			return byLetter;
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getTitle()).compareToIgnoreCase(parser.getSelling(o2.getTitle()));
	}
}
