/*
 * Wraps Android's SensorManager to report shakes from the accelerometer and two tilt conditions
 * from the orientation sensor to callbacks. startShake or startOrientation registers this object
 * as listener, onSensorChanged dispatches by sensor type, and stop unregisters it from every
 * sensor. The matching listener must be set before starting, because events call it directly.
 */
package com.ixrarix.peanut;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerHelper implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Minimum milliseconds between compared accelerometer samples; closer events are dropped.
	 */
	private static final int UPDATE_SHAKE_TIME = 50;
	private static final int SPEED_THRESHOLD = 5000; // 根据检测精度调整
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	private Context context;
	private OnShakeListener onShakeListener;
	private OnOrientationListener onOrientationListener;

	public SensorManagerHelper(Context context) {
		this.context = context;
	}

	public void startShake() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_UI);
		}

	}
	
	public void startOrientation() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// Overwrites the sensor field, so after both start methods it holds only the
			// orientation sensor. Both registrations stay active until stop.
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}
	public void setOnOrientationListener(OnOrientationListener listener) {
		onOrientationListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			// On the first event lastUpdateTime and the last readings are 0, so the interval is
			// the whole epoch time and the computed speed is near zero.
			if (timeInterval < UPDATE_SHAKE_TIME)
				return;
			lastUpdateTime = currentUpdateTime;

			// 传感器信息
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;

			lastX = x;
			lastY = y;
			lastZ = z;

			// Change magnitude per millisecond, scaled by 10000: a change of length 30 over 60 ms
			// gives 30/60*10000 = 5000, which just reaches the threshold.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
					* deltaZ)
					/ timeInterval * 10000;
			// 达到速度阀值，发出提示
			if (speed >= SPEED_THRESHOLD) {
				onShakeListener.onShake();
			}
		}
		
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// For this sensor type values[1] and values[2] are pitch and roll in degrees.
			float y = event.values[1];
			float z = event.values[2];
			// onOrientationV needs roll within ±20 with pitch in (-105,-75), or roll within ±10
			// with pitch in (-165,-105) or (-60,-30). The onOrientationH test needs |roll| above
			// 30, so one event never fires both.
			if ((Math.abs(z) < 20.0f && y < -75.0f && y > -105.0f) 
					|| (Math.abs(z) < 10.0f && ((y < -105.0f && y > -165.0f) || (y < -30.0f && y > -60.f)))) {
				onOrientationListener.onOrientationV();
			}
			if ((Math.abs(z) > 60.0f && y < -90.0f && y > -150.0f) 
					|| (Math.abs(z) > 30.0f && ((Math.abs(y) < 30.0f) || Math.abs(y) > 150.0f))) {
				onOrientationListener.onOrientationH();
			}
		}
	}

	public interface OnShakeListener {
		public void onShake();
	}
	public interface OnOrientationListener {
		public void onOrientationH();
		public void onOrientationV();
	}
}
