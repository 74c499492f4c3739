// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): one location result.
package com.amap.api.location;

public class AMapLocation {
	private final int errorCode;
	private final String errorInfo, address;
	private final double latitude, longitude;

	AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String address) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	/** 0 success; 12 no location permission or no fix */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}
}
