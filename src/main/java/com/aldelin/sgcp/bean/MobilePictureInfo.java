package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * A picture of the home page slideshow (NewHomePageInfo.enablePicture).
 */
public class MobilePictureInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Address of the picture in large resolution. */
	private String largeResolutionPower;

	public String getLargeResolutionPower() {
		return largeResolutionPower;
	}
}
