/*
 * Robolectric tests of the main recorder screen and RecorderService: recording and stopping, which
 * buttons are enabled, the files written under MagicRecorder/amr or MagicRecorder/mp3 and their
 * MediaStore rows, the locked Tomcat voice, playback controls, ACTION_GET_CONTENT picks, and stops
 * caused by a size limit, a call, media eject or service intents. Every test calls Phone.boot and
 * then drives the app by launching an intent, tapping views or starting the service with an
 * action. Time moves only through idle, which advances the main looper's clock, plus real sleeps
 * where a background recording thread must run. State is read through the service binder; the
 * asserts use 0 for stopped, 1 for recording, 2 for playing and 3 for paused.
 */
package com.cyvonia.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Phone.boot();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due; idle(0) runs only
	 * what is already due. AppJobsTest and RecordingsActivityTest import it too.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The launched activity becomes the target of tap and enabled, and idle(0) lets its start-up
	 * tasks finish first.
	 */
	private void launch(Intent intent) {
		activity = Phone.launch(intent).get();
		idle(0);
	}

	private void launch() {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	private boolean enabled(int id) {
		return activity.findViewById(id).isEnabled();
	}

	/**
	 * Calls onBind on the running RecorderService directly and wraps the returned IBinder, so it
	 * needs a running service; service() returns null once the service is gone, as the last test
	 * asserts.
	 */
	private IRecorderService binder() {
		return IRecorderService.Stub.asInterface(service().onBind(new Intent()));
	}

	private int state() throws Exception {
		return binder().getState();
	}

	private RecorderService service() {
		return Phone.service(RecorderService.class);
	}

	/** Taps record, lets the time pass and taps stop. */
	private void recordFor(long ms) {
		tap(R.id.record);
		idle(ms);
		tap(R.id.stop);
	}

	/**
	 * Rows of the external audio table with the newest _id first; column 0 is the file path, 1 the
	 * MIME type and 2 the duration in ms.
	 */
	private Cursor rows() {
		return app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_data", "mime_type", "duration" }, null, null, "_id DESC");
	}

	@Test
	public void startShowsIdleScreen() throws Exception {
		launch();
		// The idle screen shows the prompt text, allows only record and list, has the nature voice
		// selected, and has already started ShortcutService.
		assertEquals("Record your message", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		assertTrue(enabled(R.id.record));
		assertTrue(enabled(R.id.list));
		for (int id : new int[] { R.id.play, R.id.stop, R.id.pause, R.id.rewind, R.id.forward }) {
			assertFalse(enabled(id));
		}
		assertTrue(((RadioButton) activity.findViewById(R.id.nature)).isChecked());
		assertNotNull(Phone.service(ShortcutService.class));
	}

	@Test
	public void recordNatureSavesAmrFileAndMediaRow() throws Exception {
		launch();
		tap(R.id.record);
		assertEquals(1, state());
		assertFalse(enabled(R.id.record));
		assertTrue(enabled(R.id.stop));
		// While recording, the service runs in the foreground with an ongoing notification whose
		// content intent opens RecorderActivity.
		Notification notification = shadowOf(service()).getLastForegroundNotification();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(RecorderActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		idle(5000);
		tap(R.id.stop);
		assertEquals(0, state());
		assertTrue(shadowOf(service()).isForegroundStopped());
		assertTrue(enabled(R.id.play));
		File dir = new File(Environment.getExternalStorageDirectory(), "MagicRecorder/amr");
		String[] files = dir.list();
		assertEquals(1, files.length);
		// The name is six two-digit groups joined by dashes, with the .amr extension.
		assertTrue(files[0], files[0].matches("\\d\\d(-\\d\\d){5}\\.amr"));
		try (Cursor c = rows()) {
			assertTrue(c.moveToFirst());
			assertEquals(new File(dir, files[0]).getAbsolutePath(), c.getString(0));
			assertEquals("audio/amr", c.getString(1));
			// Five seconds of looper time must give a row of at least 4500 ms, which leaves slack
			// for start-up.
			assertTrue(c.getInt(2) >= 4500);
		}
		// After the stop, the screen shows the new file's name in place of the prompt.
		assertEquals(files[0], ((TextView) activity.findViewById(R.id.name)).getText().toString());
		// performClick without idle, so that stop runs before any queued recording work has
		// happened; the service must still return to state 0.
		activity.findViewById(R.id.record).performClick();
		tap(R.id.stop); // before the recorder has any audio
		assertEquals(0, state());
	}

	@Test
	public void tomcatIsLockedBehindAdPoints() throws Exception {
		launch();
		((RadioButton) activity.findViewById(R.id.tomcat)).setChecked(true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((RadioButton) activity.findViewById(R.id.nature)).isChecked());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("showAppwall", AppJobsTest.lastLog("GdtAppwall"));
		// The positive button shows the app wall, and the stored audioEffect stays 0, not the -1
		// default, so a value was written.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("audioEffect", -1));
	}

	@Test
	public void tomcatRecordsMp3WhenUnlocked() throws Exception {
		// featureEnable set to true before launch unlocks Tomcat, so selecting it sticks.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("featureEnable", true).commit();
		launch();
		((RadioButton) activity.findViewById(R.id.tomcat)).setChecked(true);
		idle(0);
		assertTrue(((RadioButton) activity.findViewById(R.id.tomcat)).isChecked());
		// A microphone that gives a 440 Hz tone and takes as long to read as the samples last.
		Semaphore reading = new Semaphore(0);
		int[] n = new int[1];
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				reading.release();
				// The bound stops before the last byte, so each step writes a complete low-high
				// pair; an odd size leaves its final byte untouched.
				for (int i = offset; i < offset + size - 1; i += 2, n[0]++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n[0] / 11025));
					b[i] = (byte) s;
					b[i + 1] = (byte) (s >> 8);
				}
				try {
					Thread.sleep(size * 1000L / 2 / 11025);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// Exceptions thrown on the recording thread would not fail the test by themselves, so the
		// default handler is swapped to collect them and put back in finally, even when an assert
		// fails.
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			tap(R.id.record);
			// The real sleep lets the recording thread read about two seconds of audio, while
			// idle(2000) advances the looper clock for timers on the main thread.
			Thread.sleep(2000);
			idle(2000);
			// Draining first means acquire waits for a read that starts after this point.
			reading.drainPermits();
			reading.acquire(); // stop while a read is under way
			tap(R.id.stop);
			Thread.sleep(300); // longer than one read
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of(), uncaught);
		File dir = new File(Environment.getExternalStorageDirectory(), "MagicRecorder/mp3");
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".mp3"));
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(files[0])) {
			assertEquals(2, in.read(head));
		}
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xE0, head[1] & 0xE0);
		// Every sample read is in the file, the encoder's last frames too: frames of 576 samples at
		// 11025 Hz and 64 kbit/s (LAME's most there), after its tag frame; the Tomcat voice takes 3
		// samples as 2.
		long frames = Math.round(files[0].length() * 11025 / (72000.0 * 64));
		assertTrue(frames + " frames for " + n[0] + " samples", (frames - 1) * 576 >= n[0] * 2 / 3);
		try (Cursor c = rows()) {
			assertTrue(c.moveToFirst());
			assertEquals(files[0].getAbsolutePath(), c.getString(0));
			assertEquals("audio/mpeg", c.getString(1));
		}
	}

	@Test
	public void recordCommandWhileTomcatRecordsIsRefused() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("featureEnable", true).commit();
		launch();
		((RadioButton) activity.findViewById(R.id.tomcat)).setChecked(true);
		tap(R.id.record);
		// A record command sent to the service while Tomcat is already recording is refused with
		// the mediarecorder_start_failed toast; the recording in progress can still be stopped.
		app.startService(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setClass(app, RecorderService.class));
		idle(0);
		assertEquals(app.getString(R.string.mediarecorder_start_failed), ShadowToast.getTextOfLatestToast());
		tap(R.id.stop);
		assertEquals(0, state());
	}

	@Test
	public void otherMp3EffectsRecordToo() throws Exception {
		// Effects 2 and 3 are set through the preference alone and driven only by service intents,
		// with no activity. Since rows() sorts by _id descending, the first row is the recording
		// just made.
		for (int effect = 2; effect <= 3; effect++) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("audioEffect", effect).commit();
			app.startService(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setClass(app, RecorderService.class));
			idle(1000);
			app.startService(new Intent("com.cyvonia.recorder.ACTION_STOP_RECORD").setClass(app, RecorderService.class));
			idle(0);
			try (Cursor c = rows()) {
				assertTrue(c.moveToFirst());
				assertEquals("audio/mpeg", c.getString(1));
				assertTrue(new File(c.getString(0)).length() > 0);
			}
		}
	}

	@Test
	public void playPauseResumeStopAndCompletion() throws Exception {
		launch();
		recordFor(5000);
		tap(R.id.play);
		assertEquals(2, state());
		assertFalse(enabled(R.id.play));
		tap(R.id.pause);
		assertEquals(3, state());
		tap(R.id.play);
		assertEquals(2, state());
		tap(R.id.stop);
		assertEquals(0, state());
		assertTrue(enabled(R.id.play));
		// Playing the roughly five-second recording again and idling for five seconds lets it run
		// to its end; completion returns the state to 0 and enables play again.
		tap(R.id.play);
		idle(5000);
		assertEquals(0, state());
		assertTrue(enabled(R.id.play));
	}

	@Test
	public void forwardAndRewindStepThreeSeconds() throws Exception {
		launch();
		// Ten and a half seconds leaves room for three-second steps from the 1000 ms start point.
		recordFor(10500);
		tap(R.id.play);
		binder().seekTo(1000);
		// Forward adds 3000 ms (1000 to 4000), and rewind takes it back off (4000 to 1000); a
		// second rewind stops at 0 instead of going below it.
		tap(R.id.forward);
		assertEquals(4000, binder().getPosition());
		tap(R.id.rewind);
		assertEquals(1000, binder().getPosition());
		tap(R.id.rewind);
		assertEquals(0, binder().getPosition());
		// Starting 3500 ms before the end, the first forward lands 500 ms short and playback
		// continues in state 2; the second goes past the end, which stops playback and gives state
		// 0.
		binder().seekTo((int) binder().getDuration() - 3500);
		tap(R.id.forward);
		assertEquals(2, state());
		tap(R.id.forward);
		assertEquals(0, state());
	}

	@Test
	public void getContentReturnsTheRecording() throws Exception {
		launch(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr"));
		// A GET_CONTENT request disables the list button, and stopping a recording finishes the
		// activity with RESULT_OK and the uri of a row whose MIME type is audio/amr.
		assertFalse(enabled(R.id.list));
		recordFor(2000);
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		try (Cursor c = app.getContentResolver().query(result.getData(), new String[] { "mime_type" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("audio/amr", c.getString(0));
		}
	}

	@Test
	public void getContentBackWithoutRecordingCancels() throws Exception {
		launch(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr"));
		// Back with nothing recorded finishes the request with RESULT_CANCELED.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void getContentUiUpdateBeforeTheServiceConnects() {
		// The activity is only created and started, and nothing is idled before ACTION_UPDATE_UI
		// is handed to every registered receiver directly; a GET_CONTENT activity must not finish
		// because of such an update.
		Activity request = Robolectric.buildActivity(RecorderActivity.class,
				new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr")).create().start().get();
		Intent update = new Intent(RecorderService.ACTION_UPDATE_UI);
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update)) {
			receiver.onReceive(request, update);
		}
		idle(0);
		assertFalse(request.isFinishing());
	}

	@Test
	public void fileSizeLimitStopsRecording() throws Exception {
		// A 3000-byte limit lets the recording run past one second, and by four seconds it has
		// stopped with the max_length_reached toast, returning the file as RESULT_OK.
		launch(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/amr")
				.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 3000L));
		tap(R.id.record);
		idle(1000);
		assertEquals(1, state());
		idle(3000);
		assertEquals(0, state());
		assertEquals(app.getString(R.string.max_length_reached), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void callStopsRecording() throws Exception {
		launch();
		tap(R.id.record);
		idle(2000);
		// A ringing call stops the recording with the recording_unsupported toast, and the part
		// already recorded can be played.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
		idle(0);
		assertEquals(0, state());
		assertEquals(app.getString(R.string.recording_unsupported), ShadowToast.getTextOfLatestToast());
		assertTrue(enabled(R.id.play));
	}

	@Test
	public void mediaEjectStopsRecording() throws Exception {
		launch();
		tap(R.id.record);
		idle(1000);
		// Ejecting the storage stops recording with the insert_sd_card toast; mounting it again
		// gives the sdcard_mounted toast.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		idle(0);
		assertEquals(0, state());
		assertEquals(app.getString(R.string.insert_sd_card), ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		idle(0);
		assertEquals(app.getString(R.string.sdcard_mounted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceCommandsRecordAndStop() throws Exception {
		Intent record = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).setClass(app, RecorderService.class);
		app.startService(record);
		idle(1000);
		assertEquals(1, state());
		app.startService(new Intent("com.cyvonia.recorder.ACTION_STOP_RECORD").setClass(app, RecorderService.class));
		idle(0);
		assertEquals(0, state());
		app.startService(record);
		idle(1000);
		// Unlike the stop action sent to the service, this broadcast leaves no RecorderService
		// running, as the null check shows.
		app.sendBroadcast(new Intent("com.android.soundrecorder.STOP_RECORDING"));
		idle(0);
		assertNull(service());
	}
}
