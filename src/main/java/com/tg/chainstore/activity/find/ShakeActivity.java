/*
 * Runs a shake screen. Accelerometer readings above 17 on any axis, or a tap on the start button,
 * play a hand-rotation animation and a 500 ms vibration. When the animation starts, the loaded
 * sound plays once. When it ends, AutoVisitActivity opens and the sound pool is released. The
 * sensor listener and SoundPool are set up in onResume and torn down in onPause, so both exist
 * only while the screen is in the foreground.
 */
package com.tg.chainstore.activity.find;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;

public class ShakeActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, Animation.AnimationListener {

	private SensorManager sensorManager;
	private Vibrator vibrator;
	private ImageView handImage;
	private SoundPool soundPool;
	/**
	 * Stops repeated animation starts from replaying the sound. It is cleared whenever the pool is
	 * released.
	 */
	private boolean soundPlaying;
	private Animation shakeAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);

		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.shake_it_off);
		findViewById(R.id.iv_inner_title_left).setOnClickListener(this);

		handImage = (ImageView) findViewById(R.id.hand);
		findViewById(R.id.tv_start).setOnClickListener(this);

		// 加载摇一摇动画
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.tutorail_rotate_hand);
		shakeAnimation.setAnimationListener(this);
		// 获取系统服务（加速度传感器服务）
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 获取震动服务
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(
				Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// 初始化声音
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			}
		});
		// 加载声音资源
		soundPool.load(this, R.raw.shake, 1);
		// A fresh pool has not played anything yet, so the flag starts cleared.
		soundPlaying = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops accelerometer callbacks while the screen is in the background.
		sensorManager.unregisterListener(this);
		// 注销声音播放资源
		soundPool.stop(1);
		soundPool.release();
		soundPlaying = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_inner_title_left:
				finish();
				break;

			case R.id.tv_start:
				shake();
				break;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 获取传感器类型
		int sensorType = event.sensor.getType();
		// 获取三个方向值
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Readings include gravity, about 9.8 m/s² at rest, so passing 17 on one axis takes a
			// firm shake. A single shake can exceed the threshold on several events, and each one
			// calls shake().
			if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
					.abs(values[2]) > 17)) {
				shake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇动方法
	 */
	private void shake() {
		// 开始动画
		handImage.startAnimation(shakeAnimation);
		// 开始震动
		vibrator.vibrate(500);
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		if (!soundPlaying) {
			soundPlaying = true;
			// Plays sample 1 at full volume on both channels, with no loop and at normal rate.
			soundPool.play(1, 1, 1, 0, 0, 1);
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Opening the next screen pauses this one, so onPause releases the pool as well.
		startActivity(new Intent(this, AutoVisitActivity.class));
		// 注销声音播放资源
		soundPool.stop(1);
		soundPool.release();
		soundPlaying = false;
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

}
