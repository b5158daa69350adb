/*
 * Robolectric tests drive the PowerOff activity and check its frame animation, its broadcasts, its
 * sound choice and the final shutdown. Every MediaPlayer the activity makes is collected into a
 * shared list in creation order, and sent broadcasts are read back from the application's shadow.
 * Static config such as country, operator, the in-call flag and the receiver counter outlives a
 * test, so setUp and tearDown reset it. Timed steps are awaited by polling the main looper.
 */
package com.lge.poweroff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import com.lge.config.StarConfig;
import com.lge.media.Andy_AudioManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PowerOffTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = app.getSystemService(AudioManager.class);
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Captured when the test instance is built, so tearDown can put back any country or operator a
	 * test changes.
	 */
	private final String country = StarConfig.COUNTRY, operator = StarConfig.OPERATOR;

	@Before
	public void setUp() {
		// The receiver counter is static, so it is zeroed to count only this test's deliveries.
		PowerOffReceiver.count = 0;
		// Players are appended as they are created, so players.get(i) is the i-th player made in
		// this test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		StarConfig.COUNTRY = country;
		StarConfig.OPERATOR = operator;
		Andy_AudioManager.batteryStateInCall = false;
	}

	private static void addMedia(String path) {
		// Gives the path a 1000 ms duration and no preparation delay; a path not registered here
		// fails to load in the shadow player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private List<Intent> sent(String action) {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).toList();
	}

	private boolean animationEnded() {
		return !sent("com.lge.cappuccino.POWEROFF").isEmpty();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of a 10 ms sleep followed by running due main-looper tasks, about 5
		// seconds before the final assertion fails.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean shutDown() {
		// Shutdown is detected by the log line the power manager writes.
		return ShadowLog.getLogsForTag("Andy_PowerManager").stream().anyMatch(l -> l.msg.equals("shutdown"));
	}

	@Test
	public void showsEachFrameInOrderThenBroadcastsPowerOff() throws Exception {
		ImageView logo = Robolectric.buildActivity(PowerOff.class).create().get().mImageView;
		IntSupplier shown = () -> shadowOf(logo.getDrawable()).getCreatedFromResId();
		for (int frame : new int[] {R.drawable.poweroff_1, R.drawable.poweroff_2, R.drawable.poweroff_3}) {
			assertFalse(animationEnded());
			assertEquals(frame, shown.getAsInt());
			// On the last frame nothing changes, so the power-off broadcast is what ends the wait.
			waitFor(() -> shown.getAsInt() != frame || animationEnded());
		}
		assertEquals(1, sent("com.lge.cappuccino.POWEROFF").size());
	}

	@Test
	public void shutsDownOnceAnimationAndShutdownSequenceHaveEnded() throws Exception {
		Robolectric.setupActivity(PowerOff.class);
		waitFor(this::animationEnded);
		// The receiver got the power-off broadcast once, but shutdown must still wait for the
		// second broadcast.
		assertEquals(1, PowerOffReceiver.count);
		assertFalse(shutDown());
		app.sendBroadcast(new Intent("com.lge.cappuccino.POWEROFF2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shutDown());
	}

	@Test
	public void playsPowerOffSoundWhenRingerIsNormalAndStopsItAtTheEnd() throws Exception {
		Robolectric.setupActivity(PowerOff.class);
		// No media is registered yet, so loading fails with one logged exception; that activity
		// still creates player 0, which puts the next one at index 1.
		assertEquals(1, ShadowLog.getLogsForTag("PowerOff").stream().filter(l -> l.msg.contains("exception")).count());
		waitFor(this::animationEnded);

		addMedia("/system/media/audio/poweroff/PowerOff.mp3");
		Robolectric.setupActivity(PowerOff.class);
		ShadowMediaPlayer player = shadowOf(players.get(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// The player reaches END once it is released when the animation finishes.
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.END);

		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Robolectric.setupActivity(PowerOff.class);
		// With a silent ringer no player is created, so the count stays at 2.
		assertEquals(2, players.size());
	}

	@Test
	public void koreanSoundFollowsInCallState() {
		StarConfig.COUNTRY = "KR";
		String inCall = "/system/sounds/effect/PowerOff_InCall.ogg", normal = "/system/sounds/effect/PowerOff.ogg";
		addMedia(inCall);
		addMedia(normal);
		// The final assertion shows the activity resets the mode to normal, so after the first run
		// only the battery in-call flag keeps the in-call sound.
		audio.setMode(AudioManager.MODE_IN_CALL);
		Robolectric.setupActivity(PowerOff.class);
		Andy_AudioManager.batteryStateInCall = true;
		Robolectric.setupActivity(PowerOff.class);
		Andy_AudioManager.batteryStateInCall = false;
		Robolectric.setupActivity(PowerOff.class);
		String[] expected = {inCall, inCall, normal};
		for (int i = 0; i < 3; i++) {
			ShadowMediaPlayer player = shadowOf(players.get(i));
			assertEquals(DataSource.toDataSource(expected[i]), player.getDataSource());
			assertEquals(AudioManager.STREAM_SYSTEM, player.getTheAudioStreamType());
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		}
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void pausesMelonOnlyOnKoreanSkt() {
		StarConfig.COUNTRY = "KR";
		StarConfig.OPERATOR = "KT";
		Robolectric.setupActivity(PowerOff.class);
		// On the KT operator no Melon pause command is sent.
		assertTrue(sent("com.iloen.melon.musicservicecommand").isEmpty());
		StarConfig.OPERATOR = "SKT";
		Robolectric.setupActivity(PowerOff.class);
		assertEquals("pause", sent("com.iloen.melon.musicservicecommand").get(0).getStringExtra("command"));
	}
}
