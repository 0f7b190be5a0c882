package com.prisafen.xvideo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Watches the accelerometer while it runs and sends the broadcast "android.intent.action.test"
 * each time the device is turned face down: z below -7 m/s² after it was face up (z above 7).
 * One turn-over sends one broadcast; the device must be face up again before the next one.
 * Repeated starts keep the single listener.
 */
public class TurningService extends Service {
	public static final String ACTION_TURNED_OVER = "android.intent.action.test";
	/** m/s²; gravity along z beyond this means the screen faces up (positive) or down. */
	private static final float FACE_THRESHOLD = 7f;

	private SensorManager mSensorManager;
	private boolean mRegistered = false;
	private boolean mFaceUp = false;

	private final SensorEventListener mListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event == null || event.values == null || event.values.length < 3) {
				return;
			}
			float z = event.values[2];
			if (z > FACE_THRESHOLD) {
				mFaceUp = true;
			} else if (z < -FACE_THRESHOLD && mFaceUp) {
				mFaceUp = false;
				Intent intent = new Intent(ACTION_TURNED_OVER);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		register();
		return START_NOT_STICKY;
	}

	/**
	 * Registers the accelerometer listener once. Without an accelerometer nothing is watched.
	 */
	private void register() {
		if (mRegistered) {
			return;
		}
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		}
		if (mSensorManager == null) {
			return;
		}
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			return;
		}
		mFaceUp = false;
		mRegistered = mSensorManager.registerListener(mListener, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onDestroy() {
		if (mRegistered && mSensorManager != null) {
			mSensorManager.unregisterListener(mListener);
		}
		mRegistered = false;
		super.onDestroy();
	}
}
