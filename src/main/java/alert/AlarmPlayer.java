/*
 * Plays a bundled looping alarm sound at full music-stream volume for a set time, then stops it
 * and puts the volume back. All state is static and shared: one MediaPlayer, a Handler that runs
 * the delayed stop, and the volume saved before raising it. If the sound is already playing,
 * playFor restarts it and cancels the pending stop, so only the newest timeout ends it.
 * playRingtone plays the default notification tone apart from all this.
 */
package alert;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import com.welvilia.base.WelviLiaApp;

public class AlarmPlayer {
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that first loads
	 * this class.
	 */
	private static Handler handler = new Handler();
	
	private static int streamType = AudioManager.STREAM_MUSIC;
	private static Uri ringUri = Uri.parse("android.resource://" +
			WelviLiaApp.getInstance().getPackageName() + "/raw/ring");
	private static MediaPlayer player = MediaPlayer.create(WelviLiaApp.getInstance(), ringUri);
	
	private static Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	private static Ringtone ringtone = RingtoneManager.getRingtone(WelviLiaApp.getInstance(), defaultUri);
	
	private static int savedVolume = -1;
	
	public static void startAlarm() {
		maximizeVolume();
		playAlarm();
	}
	
	public static void playAlarm() {
		// 8000 ms, so the alarm loops for eight seconds before stopRunnable ends it.
		playFor(8000);
	}
	
	private static Runnable stopRunnable = new Runnable()
	{
		@Override
		public void run() {
			stopPlayer();
			restoreVolume();
		}
	};
	
	public static void playFor(int timeout) {
		if (player == null) return;
		
		player.setLooping(true);
		boolean started = stopAndPrepare(true);
		if (!started) {
			// not started means player was not previously running
			player.start();
		}
		handler.postDelayed(stopRunnable, timeout);
	}
	
	/**
	 * After stop() a MediaPlayer must be prepared again before start(), so a playing player is
	 * stopped and re-prepared asynchronously, and with autoPlay it starts itself once ready.
	 * Returns true only when that restart was scheduled.
	 */
	public static boolean stopAndPrepare(boolean autoPlay) {
		boolean autoPlayed = false;
		if (player != null && player.isPlaying()) {
			player.stop();
			if (autoPlay) {
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						player.start();
					}
				});
				autoPlayed = true;
			} else {
				player.setOnPreparedListener(null);
			}
			player.prepareAsync();
			handler.removeCallbacks(stopRunnable);
		}
		return autoPlayed;
	}

	public static void playRingtone() {
		if (ringtone == null) return;
		
		ringtone.play();
	}
	
	public static void maximizeVolume() {
		try {
			AudioManager manager = (AudioManager) WelviLiaApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
			int max = manager.getStreamMaxVolume(streamType);
			// Saved before raising the volume so that restoreVolume() can write it back. While an
			// alarm still plays, the volume saved at its start stays.
			if (savedVolume < 0) savedVolume = manager.getStreamVolume(streamType);
			manager.setStreamVolume(streamType, max, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void restoreVolume() {
		try {
			AudioManager manager = (AudioManager) WelviLiaApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
			manager.setStreamVolume(streamType, savedVolume, 0);
			// Cleared so that the next maximizeVolume saves the volume afresh.
			savedVolume = -1;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopPlayer() {
		stopAndPrepare(false);
	}
}
