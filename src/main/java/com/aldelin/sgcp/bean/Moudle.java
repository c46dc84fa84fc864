package com.aldelin.sgcp.bean;

import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * One module entry of a module menu (read from the raw module XML files) or one page of a
 * GridActivity. It travels as the Intent extra "moudle", so everything but the fragment is
 * serializable.
 */
public class Moudle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/** Drawable id of the icon, -1 when the icon name is unknown. */
	private int iconRes = -1;
	/** Server web path opened by BaseWebView. */
	private String path;
	/** Tag name of the sub-module list; used with subsetnum. */
	private String subsetname;
	/** Empty or "0": the module opens directly; otherwise its sub-modules are listed first. */
	private String subsetnum;
	private String show;
	/** "false" hides the entry; only "true" opens it. */
	private String used;
	/** Statistics type sent to the server for this module. */
	private String mRequestMoudleName;
	/** Activity started for the module; null when the entry only shows. */
	private Class<?> mClass;
	/** Page fragment when the module is a page of a GridActivity. */
	private transient Fragment moudle;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSubsetname() {
		return subsetname;
	}

	public void setSubsetname(String subsetname) {
		this.subsetname = subsetname;
	}

	public String getSubsetnum() {
		return subsetnum;
	}

	public void setSubsetnum(String subsetnum) {
		this.subsetnum = subsetnum;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getmRequestMoudleName() {
		return mRequestMoudleName;
	}

	public void setmRequestMoudleName(String mRequestMoudleName) {
		this.mRequestMoudleName = mRequestMoudleName;
	}

	public Class<?> getmClass() {
		return mClass;
	}

	public void setClass(Class<?> cls) {
		this.mClass = cls;
	}

	public Fragment getMoudle() {
		return moudle;
	}

	public void setMoudle(Fragment moudle) {
		this.moudle = moudle;
	}
}
