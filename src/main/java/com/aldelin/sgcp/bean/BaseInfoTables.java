package com.aldelin.sgcp.bean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kinds of service objects a service record can serve: each big type (key of keyTablesMaps)
 * with its sub-types in display order, and the display name of every type key. The keys are the
 * objectBigType / objectType values action_service_search_object takes.
 */
public class BaseInfoTables {

	/** Big type key -> (sub-type key -> sub-type display name), in display order. */
	public static final Map<String, Map<String, String>> keyTablesMaps = new HashMap<String, Map<String, String>>();

	private static final Map<String, String> DISPLAY_NAMES = new HashMap<String, String>();

	static {
		add("IMPORTANTPERSONNEL", "重点人员", "rectificativePerson", "社区矫正人员", "positiveInfo", "刑满释放人员",
				"druggy", "吸毒人员", "mentalPatient", "严重精神障碍患者", "superiorVisit", "重点上访人员");
		add("CIVIL", "民政对象", "elderlyPeople", "老年人", "handicapped", "残疾人", "optimalObject", "优抚对象",
				"aidNeedPopulation", "需救助人员");
		add("BIRTH", "计生对象", "nurturesWomen", "育龄妇女");
		add("UNEMPLOY", "失业人员", "unemployedPeople", "失业人员");
		add("idleYouth", "闲散青少年", "idleYouths", "闲散青少年");
		add("actualCompany", "实有单位", "actualCompanys", "实有单位");
		add("doubleNew", "两新组织", "newEconomicOrganizations", "新经济组织", "newSocietyOrganizations", "新社会组织");
		add("IMPORTANTPLACE", "重点场所", "safetyProductionKey", "安全生产重点", "fireSafetyKey", "消防安全重点",
				"pollutionSource", "污染源");
		add("ACTUALHOUSE", "实有房屋", "actualHouse", "实有房屋", "rentalHouse", "出租房屋");
	}

	private static void add(String bigType, String bigTypeName, String... subTypes) {
		DISPLAY_NAMES.put(bigType, bigTypeName);
		Map<String, String> subs = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < subTypes.length; i += 2) {
			subs.put(subTypes[i], subTypes[i + 1]);
			DISPLAY_NAMES.put(subTypes[i], subTypes[i + 1]);
		}
		keyTablesMaps.put(bigType, subs);
	}

	/** The display name of a big type or sub-type key; the key itself when it is unknown. */
	public static String getTypeDisplayNames(String key) {
		String name = DISPLAY_NAMES.get(key);
		return name != null ? name : key;
	}
}
