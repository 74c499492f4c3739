// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClientOption). The stand-in client
// gives one fix per startLocation() whatever the option says.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		return this;
	}
}
