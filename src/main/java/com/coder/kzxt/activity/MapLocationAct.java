/*
 * Finds the user's current location and returns it to the calling screen. onCreate wires the back
 * and confirm buttons and starts an AMapLocationClient with this activity as its listener. Each
 * location callback either stores the fix and shows its address, or shows the error code and text.
 * Confirm sends the stored address, longitude and latitude back under RESULTCODE_SIGNMANAGE, and
 * onDestroy releases the client.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 签到位置：定位一次，点“确定”把地址和经纬度带回点名页
 */
public class MapLocationAct extends Activity implements AMapLocationListener {
	public static final int RESULTCODE_SIGNMANAGE = 100;
	public static final String POSITION = "position";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";

	private TextView position;
	private AMapLocationClient mlocationClient;
	/**
	 * Stays null until the first callback with error code 0. A later failed callback leaves the
	 * earlier fix in place.
	 */
	private AMapLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_location);
		((TextView) findViewById(R.id.title)).setText("签到位置");
		TextView rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("确定");
		position = (TextView) findViewById(R.id.position);
		findViewById(R.id.leftImage).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no fix yet, the toast repeats whatever the position view shows, such as the
				// failure text set in onLocationChanged.
				if (location == null) {
					Toast.makeText(MapLocationAct.this, position.getText(), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra(POSITION, location.getAddress());
				// Coordinates travel as strings, so the receiver must read them as String extras,
				// not doubles.
				data.putExtra(LONGITUDE, String.valueOf(location.getLongitude()));
				data.putExtra(LATITUDE, String.valueOf(location.getLatitude()));
				setResult(RESULTCODE_SIGNMANAGE, data);
				finish();
			}
		});
		// The application context keeps the client from holding a reference to this activity.
		mlocationClient = new AMapLocationClient(getApplicationContext());
		mlocationClient.setLocationListener(this);
		mlocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation.getErrorCode() == 0) {
			location = amapLocation;
			position.setText(amapLocation.getAddress());
		} else {
			position.setText("定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
		}
	}

	@Override
	protected void onDestroy() {
		// onCreate always creates the client, so it is non-null here and is released before the
		// activity goes away.
		mlocationClient.onDestroy();
		super.onDestroy();
	}
}
