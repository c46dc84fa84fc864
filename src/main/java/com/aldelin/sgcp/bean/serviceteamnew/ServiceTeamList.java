package com.aldelin.sgcp.bean.serviceteamnew;

import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of service teams (findServiceTeams.json): page number, total records and the rows.
 */
public class ServiceTeamList {

	private int page;
	private int records;
	private List<RowsBean> rows = new ArrayList<RowsBean>();

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRecords() {
		return records;
	}

	public void setRecords(int records) {
		this.records = records;
	}

	public List<RowsBean> getRows() {
		return rows;
	}

	public void setRows(List<RowsBean> rows) {
		this.rows = rows;
	}

	/** One service team of the list; handed to the edit screen as an argument. */
	public static class RowsBean implements Serializable {

		private String id;
		private String teamName;
		private PropertyDict teamType;
		private Organization org;
		private int teamMembers;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTeamName() {
			return teamName;
		}

		public void setTeamName(String teamName) {
			this.teamName = teamName;
		}

		public PropertyDict getTeamType() {
			return teamType;
		}

		public void setTeamType(PropertyDict teamType) {
			this.teamType = teamType;
		}

		public Organization getOrg() {
			return org;
		}

		public void setOrg(Organization org) {
			this.org = org;
		}

		public int getTeamMembers() {
			return teamMembers;
		}

		public void setTeamMembers(int teamMembers) {
			this.teamMembers = teamMembers;
		}
	}
}
