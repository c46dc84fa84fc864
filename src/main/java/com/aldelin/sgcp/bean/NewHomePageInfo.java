package com.aldelin.sgcp.bean;

import com.aldelin.sgcp.bean.issue.Issue;

import java.io.Serializable;
import java.util.List;

/**
 * What the home page shows (action_get_homepage_date). Leaders get the notice and issue lists,
 * everyone else the grid statistics; both get the slideshow pictures.
 */
public class NewHomePageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Jurisdiction dynamic work. */
	private GridPage<JobContent> workList;
	/** Informatization progress. */
	private GridPage<JobContent> informatizationList;
	private GridPage<Issue> needDoIssuePage;
	/** Publicity cases. */
	private GridPage<Issue> publicltyCassIssues;
	private StatisticsBaseInfoAddCountVo gridInfoStatistics;
	private List<MobilePictureInfo> enablePicture;

	public GridPage<JobContent> getWorkList() {
		return workList;
	}

	public GridPage<JobContent> getInformatizationList() {
		return informatizationList;
	}

	public GridPage<Issue> getNeedDoIssuePage() {
		return needDoIssuePage;
	}

	public GridPage<Issue> getPublicltyCassIssues() {
		return publicltyCassIssues;
	}

	public StatisticsBaseInfoAddCountVo getGridInfoStatistics() {
		return gridInfoStatistics;
	}

	public List<MobilePictureInfo> getEnablePicture() {
		return enablePicture;
	}
}
