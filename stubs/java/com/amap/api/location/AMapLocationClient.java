// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient), over the platform's
// android.location.LocationManager: startLocation() answers once, on the main thread, with the last known
// GPS (else network) fix: errorCode 0 with latitude, longitude and an address made of the coordinates,
// or errorCode 12 without location permission or without a fix.
package com.amap.api.location;

import java.util.Locale;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private final Runnable locate = new Runnable() {
		public void run() {
			if (listener != null) {
				listener.onLocationChanged(fix());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** The stand-in always answers once per startLocation(), high accuracy or not. */
	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void startLocation() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stopLocation() {
		handler.removeCallbacks(locate);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation fix() {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return new AMapLocation(12, "缺少定位权限", 0, 0, null);
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only a cached fix is read; the real client actively requests a location.
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (l == null) {
			l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (l == null) {
			return new AMapLocation(12, "未获取到定位结果", 0, 0, null);
		}
		return new AMapLocation(0, "success", l.getLatitude(), l.getLongitude(), String.format(Locale.US,
				"纬度 %.5f, 经度 %.5f", l.getLatitude(), l.getLongitude()));
	}
}
