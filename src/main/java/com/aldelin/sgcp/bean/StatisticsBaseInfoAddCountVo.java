package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * Basic-data counts of one organisation: houses and people by kind.
 */
public class StatisticsBaseInfoAddCountVo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Name the counts are about, e.g. the organisation's name. */
	private String statisticsType;
	private int houseCount;
	private int peopleCount;
	private int householdStaffCount;
	private int floatingPopulationCount;
	private int rentalHouseCount;
	/** People registered at rented houses. */
	private int rentalPeopleCount;

	public String getStatisticsType() {
		return statisticsType;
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
