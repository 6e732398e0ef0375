/*
 * Robolectric tests of the recorder's side features: sharing and the app wall from the options
 * menu and the "more" dialog, the floating shortcut wheel shown while a recording runs with the
 * recorder out of view, the boot broadcast, push receiver actions, MagicTalk state reports, the
 * MP3 encoder and three secondary screens. Before each test, setUp calls Phone.boot and launches
 * the app through the launch intent that the package manager resolves for its own package. Time is
 * moved only by idle, borrowed from RecorderActivityTest, which advances the main looper's clock.
 * Results are read from ShadowLog, ShadowToast, the started-activity queue and the window
 * manager's views.
 */
package com.cyvonia.recorder;

import static com.cyvonia.recorder.RecorderActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<? extends Activity> controller;
	private Activity activity;

	@Before
	public void setUp() {
		Phone.boot();
		// controller is kept, not just the activity, so that tests can later pause, stop, restart
		// and resume the same recorder instance.
		controller = Phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		activity = controller.get();
		// idle(0) runs the tasks that launching queued on the main looper, so each test begins
		// from a settled screen.
		idle(0);
	}

	/**
	 * Returns the message of the newest ShadowLog entry under the tag, or null when there is none;
	 * callers clear ShadowLog first so that the entry can only come from the action just done.
	 */
	static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	/**
	 * Counts the floating shortcut by scanning every view the shadowed window manager holds and
	 * keeping the RotateView ones; an empty result means the wheel is not shown.
	 */
	private static List<RotateView> wheels(WindowManager wm) {
		List<RotateView> wheels = new ArrayList<>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof RotateView) {
				wheels.add((RotateView) view);
			}
		}
		return wheels;
	}

	/**
	 * Takes the next started activity off the queue, requires a chooser that wraps an ACTION_SEND,
	 * and returns that intent's stream extra; each call consumes one started intent, so
	 * consecutive shares are checked separately.
	 */
	private Uri sharedUri() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void shareAndAdWallFromMenus() throws Exception {
		// Sharing before anything has been recorded only shows the record_before_share toast.
		shadowOf(activity).clickMenuItem(R.id.media_share);
		assertEquals(app.getString(R.string.record_before_share), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.record).performClick();
		idle(2000);
		activity.findViewById(R.id.stop).performClick();
		idle(0);
		// The expected uri is read from the service's own binder, obtained by calling onBind
		// directly, so the share must carry whatever the service holds as its current recording.
		Uri uri = IRecorderService.Stub.asInterface(Phone.service(RecorderService.class).onBind(new Intent())).getUri();
		shadowOf(activity).clickMenuItem(R.id.media_share);
		assertEquals(uri, sharedUri());

		activity.findViewById(R.id.more).performClick();
		idle(0);
		// Item 0 of the "more" dialog shares the same recording as the menu entry does.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(uri, sharedUri());

		// Items 1 and 2 of the dialog and both menu entries must each log "showAppwall" under
		// GdtAppwall; the log is cleared before each one so that an earlier entry cannot pass the
		// check.
		for (int item = 1; item <= 2; item++) {
			ShadowLog.clear();
			activity.findViewById(R.id.more).performClick();
			idle(0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			assertEquals("showAppwall", lastLog("GdtAppwall"));
		}
		for (int id : new int[] { R.id.all_app, R.id.top_app }) {
			ShadowLog.clear();
			shadowOf(activity).clickMenuItem(id);
			assertEquals("showAppwall", lastLog("GdtAppwall"));
		}
	}

	@Test
	public void shortcutFloatsWhileRecordingAwayFromTheRecorder() {
		activity.findViewById(R.id.record).performClick();
		idle(1000);
		// Moving the recorder to the background while it records is what brings up the wheel in
		// ShortcutService's window manager, and the wheel starts out rotating.
		controller.pause().stop();
		idle(0);
		ShortcutService shortcut = Phone.service(ShortcutService.class);
		WindowManager wm = (WindowManager) shortcut.getSystemService(Context.WINDOW_SERVICE);
		assertEquals(1, wheels(wm).size());
		RotateView wheel = wheels(wm).get(0);
		assertTrue(ReflectionHelpers.<Boolean>getField(wheel, "ifRotate"));

		long t = SystemClock.uptimeMillis();
		// A drag from (10,10) to (60,80) moves the window; the asserts fix where it ends up, at x
		// 50 and y 45.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 80, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 80, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) wheel.getLayoutParams();
		assertEquals(50, params.x);
		assertEquals(45, params.y);

		t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart count as a tap; after one second the
		// application has started RecorderActivity.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 80, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 80, 0));
		idle(1000);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecorderActivity.class.getName(), open.getComponent().getClassName());

		// Bringing the recorder back to the front removes the wheel and sending it to the back
		// shows it again; the stop-record service action then removes it and stops its rotation.
		controller.restart().resume();
		idle(0);
		assertTrue(wheels(wm).isEmpty());
		controller.pause().stop();
		idle(0);
		assertEquals(1, wheels(wm).size());
		app.startService(new Intent("com.cyvonia.recorder.ACTION_STOP_RECORD").setClass(app, RecorderService.class));
		idle(0);
		assertTrue(wheels(wm).isEmpty());
		assertFalse(ReflectionHelpers.<Boolean>getField(wheel, "ifRotate"));
	}

	@Test
	public void bootStartsShortcutService() {
		// After a second Phone.boot no ShortcutService exists, as asserted; only the
		// boot-completed broadcast creates it, along with a "Boot completed" toast.
		Phone.boot();
		assertNull(Phone.service(ShortcutService.class));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals("Boot completed", ShadowToast.getTextOfLatestToast());
		assertNotNull(Phone.service(ShortcutService.class));
	}

	@Test
	public void pushReceiverHandlesItsActions() {
		PushReceiver receiver = new PushReceiver();
		Bundle feedback = new Bundle();
		feedback.putInt("action", 10001);
		feedback.putString("taskid", "t1");
		feedback.putString("messageid", "m1");
		feedback.putByteArray("payload", "hello".getBytes());
		// Action 10001 logs a feedback line under PushManager built from the task id, the message
		// id and a fixed code, and logs the payload bytes as text under PushReceiver.
		receiver.onReceive(app, new Intent().putExtras(feedback));
		assertEquals("feedback t1 m1 90001", lastLog("PushManager"));
		assertEquals("onReceive() data : hello", lastLog("PushReceiver"));

		receiver.onReceive(app, new Intent().putExtra("action", 10002).putExtra("clientid", "c1"));
		assertEquals("onReceive() cid = c1", lastLog("PushReceiver"));
		receiver.onReceive(app, new Intent().putExtra("action", 10006).putExtra("appid", "a1"));
		assertTrue(lastLog("PushReceiver").startsWith("onReceive() appid = a1"));
		ShadowLog.clear();
		// An action the receiver does not handle leaves nothing under PushReceiver, which is why
		// the log is cleared first.
		receiver.onReceive(app, new Intent().putExtra("action", 1));
		assertNull(lastLog("PushReceiver"));
	}

	@Test
	public void magicTalkReportsStates() {
		final List<String> changes = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper());
		MagicTalk talk = new MagicTalk(app, handler);
		talk.setRecordProfile(new RecordProfile());
		talk.setTrackProfile(new TrackProfile());
		// The listener records each change as "old>new", so the final list shows the order of the
		// transitions, ending in the two that release reports.
		talk.setOnStateChangedListener((newState, old) -> changes.add(old + ">" + newState));
		talk.openMic();
		talk.startRecording();
		assertEquals(MagicTalk.STATE_RECORDING, talk.getState());
		assertTrue(talk.isRecording());
		// startRecording posts MSG_STATE_CHANGED to the handler it was given rather than reporting
		// only by return value.
		assertTrue(handler.hasMessages(MagicTalk.MSG_STATE_CHANGED));
		talk.stopRecording();
		talk.closeMic();
		talk.openSpk();
		talk.startPlaying();
		assertEquals(MagicTalk.STATE_PLAYING, talk.getState());
		talk.stopPlaying();
		talk.closeSpk();
		talk.release();
		assertEquals(MagicTalk.STATE_NONE, talk.getState());
		assertEquals("[0>1, 1>0, 0>2, 2>0]", changes.toString());
	}

	@Test
	public void mp3EncoderEncodesPcmFile() throws Exception {
		File pcm = new File(app.getCacheDir(), "tone.pcm");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcm))) {
			// One second of a 440 Hz tone at 11025 Hz: 11025 samples, 22050 bytes.
			for (int i = 0; i < 11025; i++) {
				short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 11025));
				// DataOutputStream is big-endian, so writing the low byte and then the high byte
				// by hand gives the little-endian 16-bit PCM that the encoder reads.
				out.writeByte(s & 0xFF);
				out.writeByte(s >> 8);
			}
		}
		File mp3 = new File(app.getCacheDir(), "tone.mp3");
		Mp3Encoder encoder = new Mp3Encoder();
		encoder.open(1, 11025, 11025, 64, 3, 2);
		assertEquals(0, encoder.encode(pcm.getAbsolutePath(), mp3.getAbsolutePath()));
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(mp3)) {
			assertEquals(2, in.read(head));
		}
		// The first byte, 0xFF, and the top three bits of the second byte are the 11 set bits of
		// an MPEG audio frame sync.
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xE0, head[1] & 0xE0);
		assertTrue(mp3.length() > 1000);
		// A missing input file makes encode return a negative value instead of throwing.
		assertTrue(encoder.encode(new File(app.getCacheDir(), "none.pcm").getAbsolutePath(),
				mp3.getAbsolutePath()) < 0);
		encoder.close();
	}

	@Test
	public void settingsGuiderAndHelperOpen() {
		// Each screen is launched on its own and must come up of the class asked for, without
		// finishing itself.
		for (Class<?> cls : new Class<?>[] { SettingsActivity.class, GuiderActivity.class, HelperActivity.class }) {
			Activity opened = Phone.launch(new Intent(app, cls)).get();
			assertEquals(cls, opened.getClass());
			assertFalse(opened.isFinishing());
		}
	}
}
