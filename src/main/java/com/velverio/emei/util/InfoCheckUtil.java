/*
 * Static checks on user-entered text: non-empty strings, email and telephone formats by regular
 * expression, strict eleven-digit numbers, and a lookup from a mobile number's prefix to one of
 * three carrier labels or the unknown label.
 */
package com.velverio.emei.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoCheckUtil {
	private static String CMCC = "移动通信";
	private static String UNICOM = "中国联通";
	private static String TELECOM = "中国电信";
	private static String UNKNWON = "未知归属地";
	/**
	 * 判断是否为空
	 * 
	 * @param src
	 * @return
	 */
	public static boolean isNotNull(String src) {
		if (src != null && src.length() > 0)
			return true;

		return false;
	}

	/**
	 * 检验E-mail是否合法
	 * 
	 * @param Email
	 * @return
	 */
	public static boolean checkEmail(String Email) {
		boolean tag = true;
		final Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		final Matcher mat = pattern.matcher(Email);
		if (!mat.matches()) {
			tag = false;
		}
		return tag;
	}

	/**
	 * 验证手机或电话
	 * 
	 * @param tel
	 * @return
	 */
	public static boolean checkTelphone(final String tel) {
		final Pattern pattern = Pattern
				.compile("(^(\\d{3,4}-)?\\d{7,8})$|(13[0-9]{9})");
		final Matcher mat = pattern.matcher(tel);
		return mat.matches();
	}

	/**
	 * 电话号码检查,11位数字
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean checkPhone(String phone) {
		// Length is checked first, so "1381234567a" passes that check and fails on its last
		// character; null input throws NullPointerException.
		if (phone.length() == 11) {
			for (int i = 0; i < phone.length(); i++) {
				if (!Character.isDigit(phone.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * CMCC 移动
	 * UNICOM 联通
	 * TELECOM 电信 ...
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static String JudePhoneNUM(String phoneNum) {

		phoneNum = phoneNum.trim();

		if (phoneNum == null || phoneNum.length() < 11)
			return UNKNWON;

		// "+8613812345678" loses "+" and then "86", leaving 13812345678 for the length check.
		if (phoneNum.startsWith("+"))
			phoneNum = phoneNum.substring(1);

		if (phoneNum.startsWith("86"))
			phoneNum = phoneNum.substring(2);

		if (phoneNum.length() != 11)
			return UNKNWON;

		if (!isNumeric(phoneNum))
			return UNKNWON;

		// Exactly eleven digits are guaranteed here, so both substrings are in range.
		String headThree = phoneNum.substring(0, 3);
		String headFour = phoneNum.substring(0, 4);

		// 13812345678 has head 138 and maps to CMCC. Heads 1340–1348 also map to CMCC, while 1349
		// maps to TELECOM further down.
		if (headThree.equals("135") || headThree.equals("136")
				|| headThree.equals("137") || headThree.equals("138")
				|| headThree.equals("139") || headThree.equals("150")
				|| headThree.equals("151") || headThree.equals("152")
				|| headThree.equals("157") || headThree.equals("158")
				|| headThree.equals("159") || headThree.equals("182")
				|| headThree.equals("187") || headThree.equals("188")
				|| headThree.equals("147")) {
			return CMCC;
		} else if (headFour.equals("1340") || headFour.equals("1341")
				|| headFour.equals("1342") || headFour.equals("1343")
				|| headFour.equals("1344") || headFour.equals("1345")
				|| headFour.equals("1346") || headFour.equals("1347")
				|| headFour.equals("1348")) {
			return CMCC;
		}

		if (headThree.equals("130") || headThree.equals("131")
				|| headThree.equals("132") || headThree.equals("145")
				|| headThree.equals("155") || headThree.equals("156")
				|| headThree.equals("185") || headThree.equals("186")) {
			return UNICOM;
		}

		if (headThree.equals("133") || headThree.equals("153")
				|| headThree.equals("180") || headThree.equals("189")) {
			return TELECOM;
		} else if (headFour.equals("1349")) {
			return TELECOM;
		}

		return UNKNWON;
	}

	/**
	 * The same digit loop as checkPhone but without a length rule, so an empty string returns
	 * true.
	 */
	private static boolean isNumeric(String msg) {
		for (int i = 0; i < msg.length(); i++) {
			if (!Character.isDigit(msg.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
