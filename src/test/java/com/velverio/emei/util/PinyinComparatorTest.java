package com.velverio.emei.util;

import static org.junit.Assert.assertEquals;

import com.velverio.emei.entity.ExhibitorsEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinyinComparatorTest {

	/** As ExhibiInfoFragment sorts: first pinyin letter upper-cased, else "#", then PinyinComparator. */
	@Test
	public void azOrderWithHashLast() {
		String json = "[{\"title\":\"成都蜀锦\"},{\"title\":\"3号馆\"},{\"title\":\"阿坝牦牛肉\"},"
				+ "{\"title\":\"Zen茶\"},{\"title\":\"白塔文创\"},{\"title\":\"安岳柠檬\"}]";
		List<ExhibitorsEntity> list = ExhibitorsEntity.parse(json);
		CharacterParser parser = CharacterParser.getInstance();
		for (ExhibitorsEntity e : list) {
			String first = parser.getSelling(e.getTitle()).substring(0, 1).toUpperCase();
			e.setSortLetters(first.matches("[A-Z]") ? first : "#");
		}
		Collections.sort(list, new PinyinComparator());
		List<String> order = new ArrayList<String>();
		for (ExhibitorsEntity e : list) {
			order.add(e.getSortLetters() + e.getTitle());
		}
		assertEquals("[A阿坝牦牛肉, A安岳柠檬, B白塔文创, C成都蜀锦, ZZen茶, #3号馆]", order.toString());
	}
}
