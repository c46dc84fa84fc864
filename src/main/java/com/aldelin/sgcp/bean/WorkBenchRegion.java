package com.aldelin.sgcp.bean;

import java.util.List;

/**
 * One region of the workbench (a WorkBenchRegion element of R.raw.moudles_new): a titled group
 * of modules.
 */
public class WorkBenchRegion {

	private String mName;
	/** Drawable id of the region's icon, -1 when the icon name is unknown. */
	private int mIconRes = -1;
	private List<Moudle> mMoudles;

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public int getmIconRes() {
		return mIconRes;
	}

	public void setmIconRes(int mIconRes) {
		this.mIconRes = mIconRes;
	}

	public List<Moudle> getmMoudles() {
		return mMoudles;
	}

	public void setmMoudles(List<Moudle> mMoudles) {
		this.mMoudles = mMoudles;
	}
}
