/*
 * Plays a full-screen power-off animation by showing the drawables of a resource array one after
 * another on an image view, about every 170 ms, while a shutdown sound plays. Each call to
 * initPowerOffAnimation shows the current frame and starts a thread that waits, then posts the
 * next call back through mHandler; the frame index advances after each step. Once every frame has
 * been shown, it broadcasts the POWEROFF action, stops the sound and recycles the array. The media
 * player field is shared by both play methods and stopPowerOffSound.
 */
package com.lge.poweroff;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lge.app.Andy_ServiceFactory;
import com.lge.config.StarConfig;

public class PowerOff extends Activity {

	public ImageView mImageView = null;
	/**
	 * Index of the next frame to show, rising from 0 up to the frame count; reaching the count
	 * ends the animation.
	 */
	private int finish_next = 0;
	private TypedArray photo;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private int mNumsOfImages;
	private MediaPlayer mMediaPlayer;
	/**
	 * Created while the activity is built on the main thread, so the frame steps posted to it run
	 * where the image view may be changed.
	 */
	private Handler mHandler = new Handler();
	Context mContext;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Window win = getWindow();
		win.setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
		// Window features must be requested before setContentView, or the platform throws.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.power_off);
		mImageView = findViewById(R.id.logo);
		photo = getResources().obtainTypedArray(R.array.poweroff_drawables);
		mContext = getApplicationContext();
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("PowerOff");
		mKeyguardLock.disableKeyguard();
		mNumsOfImages = photo.length();

		initPowerOffAnimation();
		if (StarConfig.COUNTRY.equals("KR")) {
			playPowerOffSound_Dom();
		} else {
			playPowerOffSound();
		}
	}

	private final void initPowerOffAnimation() {
		// pause the Melon music service on Korean SKT devices
		if ("KR".equals(StarConfig.COUNTRY)) {
			if ("SKT".equals(StarConfig.OPERATOR)) {
				Intent i = new Intent("com.iloen.melon.musicservicecommand");
				i.putExtra("command", "pause");
				sendBroadcast(i);
			}
		}
		// With 3 frames, the calls at indexes 0, 1 and 2 show frames, and the fourth call, at
		// index 3, ends the animation; an empty array ends it on the first call.
		if (finish_next > mNumsOfImages - 1) {
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Intent i = new Intent("com.lge.cappuccino.POWEROFF");
			sendBroadcast(i);
			Log.i("BroadCast", "PowerOFF END of Animation");
			stopPowerOffSound();
			// This branch schedules no further step, so the array is not read after it is
			// recycled.
			photo.recycle();

		} else {
			int id = photo.getResourceId(finish_next, 0);
			mImageView.setImageResource(id);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			Thread initAnim = new Thread() {
				@Override
				public void run() {
					try {
						// The wait happens on the worker thread so the UI thread stays free
						// between frames.
						Thread.sleep(170);
					} catch (Exception e) {
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							initPowerOffAnimation();
						}
					});
				}
			};
			initAnim.start();
			// This runs on the UI thread before the posted step can run there, so the next call
			// sees the new index.
			finish_next++;
		}
	}

	protected void onResume() {
		super.onResume();
		Log.d("PowerOff", "turning keyguard off, set to long timeout");
	}

	protected void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void playPowerOffSound() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// In silent or vibrate mode nothing plays and mMediaPlayer stays null, so
		// stopPowerOffSound later does nothing.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource("/system/media/audio/poweroff/PowerOff.mp3");
				mMediaPlayer.prepare();
				mMediaPlayer.setLooping(false);
				mMediaPlayer.start();
			} catch (Exception ex) {
				Log.d("PowerOff", "palyPowerOffSound() ... exception!!!");
				// Releases a player that failed partway and sets the field back to null.
				stopPowerOffSound();
			}
		}
	}

	public void stopPowerOffSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			Log.d("PowerOff", "PowerOff Sound stop");
		}
	}

	public void playPowerOffSound_Dom() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// This flag, along with the current audio mode, picks one of two sound files.
		boolean bBatteryStateIncall = Andy_ServiceFactory.createAudio().getBatteryStateInCall();
		try {
			mMediaPlayer = new MediaPlayer();

			// audio modes 2, 4 and 5 are treated as in-call
			if (!bBatteryStateIncall &&
					audioManager.getMode() != AudioManager.MODE_IN_CALL &&
					audioManager.getMode() != AudioManager.MODE_CALL_SCREENING &&
					audioManager.getMode() != AudioManager.MODE_CALL_REDIRECT) {
				mMediaPlayer.setDataSource("/system/sounds/effect/PowerOff.ogg");
			} else {
				mMediaPlayer.setDataSource("/system/sounds/effect/PowerOff_InCall.ogg");
			}

			// The mode is reset only after it has been read to choose the file; reading it
			// afterwards would always give normal.
			audioManager.setMode(AudioManager.MODE_NORMAL);
			// The stream type has to be set before prepare for it to take effect.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
		} catch (Exception ex) {
			Log.d("PowerOff", "palyPowerOffSound() ... exception!!!");
			stopPowerOffSound();
		}
	}
}
