package com.velverio.emei.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoCheckUtilTest {

	@Test
	public void phoneIsElevenDigits() {
		assertTrue(InfoCheckUtil.checkPhone("13812345678"));
		assertFalse(InfoCheckUtil.checkPhone("1381234567"));
		assertFalse(InfoCheckUtil.checkPhone("1381234567a"));
	}
}
