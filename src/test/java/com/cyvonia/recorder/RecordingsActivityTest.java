/*
 * Robolectric tests of the recordings list. setUp creates three empty files under
 * MagicRecorder/amr and inserts a MediaStore row for each (AMR, MP3 and WAV). It then launches the
 * recorder, taps its list button and launches the activity that tap started. The tests check which
 * rows are listed and in what order, tapping a row to play it in the recorder, and the rename,
 * delete, share and properties actions. The context menu is driven without a real long press: menu
 * builds the row view and calls the activity's onCreateContextMenu and onContextItemSelected
 * itself. The rows get ids 1, 2 and 3 in insertion order, which the tests rely on when they build
 * content uris.
 */
package com.cyvonia.recorder;

import static com.cyvonia.recorder.RecorderActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final File dir = new File(Environment.getExternalStorageDirectory(), "MagicRecorder/amr");
	private Activity recorder;
	private RecordingsActivity list;

	@Before
	public void setUp() throws Exception {
		Phone.boot();
		dir.mkdirs();
		// Durations are in ms and dates in seconds: 65000 ms shows as 00:01:05 and 3725000 ms as
		// 01:02:05. The WAV row is the newest but must not be listed.
		add("old.amr", "audio/amr", 65000, 1000000000L);
		add("new.mp3", "audio/mpeg", 3725000, 1700000000L);
		add("other.wav", "audio/wav", 1000, 1800000000L);
		recorder = Phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
		idle(0);
		recorder.findViewById(R.id.list).performClick();
		list = (RecordingsActivity) Phone.launch(shadowOf(recorder).getNextStartedActivity()).get();
		idle(0);
	}

	/**
	 * Creates an empty file and a matching row; date_added and date_modified get the same value in
	 * seconds.
	 */
	private void add(String name, String mime, int duration, long seconds) throws Exception {
		File f = new File(dir, name);
		f.createNewFile();
		ContentValues v = new ContentValues();
		v.put("_data", f.getAbsolutePath());
		v.put("_display_name", name);
		v.put("mime_type", mime);
		v.put("duration", duration);
		v.put("date_added", seconds);
		v.put("date_modified", seconds);
		app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The row id that the list adapter gives for a position, which is the MediaStore _id the
	 * activity's actions use.
	 */
	private long id(int position) {
		return list.getListView().getItemIdAtPosition(position);
	}

	/** Long-presses a row and picks an item of its context menu. */
	private void menu(int position, int item) {
		ListView view = list.getListView();
		View row = view.getAdapter().getView(position, null, view);
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		list.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(row, position, id(position)));
		list.onContextItemSelected(menu.findItem(item));
		idle(0);
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void listShowsAmrAndMp3NewestFirst() {
		ListView view = list.getListView();
		// Only the AMR and MP3 rows are listed, newest first. The date is formatted in the default
		// time zone from seconds times 1000.
		assertEquals(2, view.getAdapter().getCount());
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("new.mp3", text(row, R.id.name));
		assertEquals("01:02:05", text(row, R.id.duration));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L)), text(row, R.id.date));
		assertEquals("old.amr", text(view.getAdapter().getView(1, null, view), R.id.name));
	}

	@Test
	public void tapPlaysTheRecordingInRecorder() throws Exception {
		ListView view = list.getListView();
		long id = id(1);
		// Tapping old.amr starts an intent that reaches the running recorder instance, which is
		// already playing that row's uri in state 2 and shows its name.
		view.performItemClick(view.getAdapter().getView(1, null, view), 1, id);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(recorder, Phone.launch(play).get());
		idle(0);
		IRecorderService service = IRecorderService.Stub.asInterface(
				Phone.service(RecorderService.class).onBind(new Intent()));
		assertEquals(2, service.getState());
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), service.getUri());
		assertEquals("old.amr", ((TextView) recorder.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void renameChecksTheNameThenRenamesFileAndRow() throws Exception {
		String refused = app.getString(R.string.error_renaming_char);
		// An empty name and names containing "/", "*" or "|" are refused with error_renaming_char;
		// the field is prefilled with the name without its extension.
		for (String name : new String[] { "", "a/b", "a*b", "a|b" }) {
			menu(0, R.string.rename);
			EditText edit = dialog().findViewById(R.id.rename_file);
			assertEquals("new", edit.getText().toString());
			edit.setText(name);
			ok();
			assertEquals(name, refused, ShadowToast.getTextOfLatestToast());
		}
		// A name already taken by a file in the same directory, extension included, is refused
		// with error_renaming_file_exit.
		new File(dir, "taken.mp3").createNewFile();
		menu(0, R.string.rename);
		((EditText) dialog().findViewById(R.id.rename_file)).setText("taken");
		ok();
		assertEquals(app.getString(R.string.error_renaming_file_exit), ShadowToast.getTextOfLatestToast());

		// A valid name keeps the .mp3 extension, moves the file on disk and updates row 2 and the
		// list's first row to talk.mp3.
		menu(0, R.string.rename);
		((EditText) dialog().findViewById(R.id.rename_file)).setText("talk");
		ok();
		assertEquals(app.getString(R.string.file_renamed), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "talk.mp3").exists());
		assertFalse(new File(dir, "new.mp3").exists());
		assertEquals("talk.mp3", RecorderManager.makeFileName(app,
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2)));
		ListView view = list.getListView();
		assertEquals("talk.mp3", text(view.getAdapter().getView(0, null, view), R.id.name));
	}

	@Test
	public void deleteRemovesRowAndFile() {
		menu(0, R.string.delete);
		assertEquals("new.mp3", ((TextView) dialog().findViewById(R.id.delete_file)).getText().toString());
		// Binding row 1 before confirming checks that the deletion still targets the row chosen
		// from the menu: new.mp3 is deleted, old.amr stays, and one row is left.
		list.getListView().getAdapter().getView(1, null, list.getListView()); // the list binds another row
		ok();
		assertEquals(app.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dir, "new.mp3").exists());
		assertTrue(new File(dir, "old.amr").exists());
		assertEquals(1, list.getListView().getAdapter().getCount());
	}

	@Test
	public void shareSendsTheRowUri() {
		menu(1, R.string.share);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void propertiesShowTitleAndFourLines() {
		menu(1, R.string.properties);
		// Properties opens PropertyActivity with the file name as title and four lines: the type
		// from the extension, the directory path, 65000 ms as 00:01:05, and the date formatted as
		// dd/MM/yyyy.
		Activity property = Phone.launch(shadowOf(list).getNextStartedActivity()).get();
		assertEquals("old.amr", property.getTitle().toString());
		ListView lines = ((PropertyActivity) property).getListView();
		assertEquals(4, lines.getAdapter().getCount());
		assertEquals("Type: amr", lines.getAdapter().getItem(0));
		assertEquals("Location: " + dir.getAbsolutePath(), lines.getAdapter().getItem(1));
		assertEquals("Duration: 00:01:05", lines.getAdapter().getItem(2));
		assertEquals("Date: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(1000000000000L)),
				lines.getAdapter().getItem(3));
	}
}
