/*
 * Builds every server endpoint as a static string from one base address, read from the system
 * property tour.api with a fixed default. All constants are concatenated once, when the class is
 * first loaded. The property therefore has to be set before any of them is touched, because a
 * later change has no effect on strings already built.
 */
package com.velverio.emei.config;

public class UrlConfig {

	/**
	 * Has no trailing slash; each constant below adds its own leading slash, e.g. default base
	 * plus /auth.app/token.
	 */
	public static final String path = System.getProperty("tour.api", "https://tour-api.example");

	/***
	 * 授权
	 */
	public static final String auth = path + "/auth.app/token";

	/***
	 * 我的个人资料路径
	 */
	public static final String profile = path + "/auth.app/profile";

	/**
	 * 获取验证码
	 */
	public static final String verificationCode = path
			+ "/tourists.app/verificationCode";

	/***
	 * 验证
	 */
	public static final String verify = path + "/tourists.app/verify";

	/***
	 * 修改用户信息
	 */
	public static final String updateInfo = path + "/tourists.app/update";

	/***
	 * 修改密码
	 */
	public static final String updatePwd = path + "/tourists.app/updatePwd";

	/***
	 * 新闻全部的路径
	 */
	public static final String newsesAll = path + "/newses.app/all";

	/***
	 * 新闻路径
	 */
	public static final String newses = path + "/newses.app";

	/**
	 * 新闻详情
	 */
	public static final String newsesDetails = path + "/newses.app/";

	/**
	 * Base collection path; orationsAll adds /all for the full list.
	 */
	public static final String orations = path + "/orations.app";

	public static final String orationsAll = path + "/orations.app/all";

	public static final String exhibition_campaign = path
			+ "/exhibition.app";

	/**
	 * 公告路径
	 */
	public static final String messages = path
			+ "/messages.app?category=system";

	/**
	 * Same resource as loot, which differs only by the trailing slash used to append a game id.
	 */
	public static final String treasure = path
			+ "/treasure_games.app";

	public static final String organizer = path
			+ "/organizer.app";

	/**
	 * Ends with a slash so a caller appends an id directly, as organizer_customs + id; customs
	 * below is the same path without the slash.
	 */
	public static final String organizer_customs = path
			+ "/organizer_customs.app/";

	public static final String customs = path
			+ "/organizer_customs.app";

	public static final String exhibitors = path + "/exhibitors.app";

	public static final String exhibition_dists = path
			+ "/exhibition_dists.app";

	public static final String tourists = path + "/tourists.app";

	public static final String pushers = path + "/beacon_pushers.app";

	public static final String feedbacks = path + "/feedbacks.app";

	public static final String pavilions = path + "/pavilions.app";
	
	/**
	 * Same resource as prizeTypes, which adds a trailing slash so an id can be appended.
	 */
	public static final String coupons = path + "/prize-types.app";
	
	public static final String goodsList = path + "/goods.app";
	
	/**
	 * goodsList with a trailing slash, ready for a goods id to be appended.
	 */
	public static final String goodsId = path + "/goods.app/";
	
	public static final String versionUrl = path + "/mobile-apps.app/isNew";
	
	public static final String prizeTypes = path + "/prize-types.app/";
	
	public static final String prizes = path + "/prizes.app";
	
	public static final String treasures = path + "/treasures.app";
	
	/***
	 * 大转盘
	 */
	public static final String roulette = path + "/roulette_games.app";
	
	/***
	 * 抽奖
	 */
	public static final String luckdraw = path + "/roulette_games.app/raffle";
	
	/***
	 * 寻宝
	 */
	public static final String loot = path + "/treasure_games.app/";
}
