package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * Basic-data counts of one organisation: houses and people by kind.
 */
public class StatisticsBaseInfoAddCountVo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The organisation's id and its parent's, and its level (internalId: 0 is a grid). */
	private String id;
	private String parentId;
	private int orgLevel;
	/** Name the counts are about, e.g. the organisation's name. */
	private String statisticsType;
	/** All, this month's and today's new records (basic-data statistics by organisation). */
	private int allCount;
	private int thisMonthCount;
	private int todayAddCount;
	private int houseCount;
	private int peopleCount;
	private int householdStaffCount;
	private int floatingPopulationCount;
	private int rentalHouseCount;
	/** People registered at rented houses. */
	private int rentalPeopleCount;

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public int getOrgLevel() {
		return orgLevel;
	}

	public String getStatisticsType() {
		return statisticsType;
	}

	public int getAllCount() {
		return allCount;
	}

	public int getThisMonthCount() {
		return thisMonthCount;
	}

	public int getTodayAddCount() {
		return todayAddCount;
	}

	public int getHouseCount() {
		return houseCount;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public int getHouseholdStaffCount() {
		return householdStaffCount;
	}

	public int getFloatingPopulationCount() {
		return floatingPopulationCount;
	}

	public int getRentalHouseCount() {
		return rentalHouseCount;
	}

	public int getRentalPeopleCount() {
		return rentalPeopleCount;
	}
}
