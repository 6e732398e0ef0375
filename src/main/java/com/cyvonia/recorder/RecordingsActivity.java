/*
 * Lists AMR and MPEG audio from the external media store, newest modified first, and lets the user
 * play, rename, share, delete or view the properties of a recording. One query in onCreate gives a
 * cursor that feeds RecordingsAdapter and is also read directly by the menu actions.
 * onCreateContextMenu records the pressed row in mPosition, and onContextItemSelected then stores
 * that row's _id in mId, which every action turns into a content URI. Rename and delete run later
 * from dialogs, so they move the cursor back to mPosition before reading the file path. A receiver
 * closes the screen when external media is ejected or shared.
 */
package com.cyvonia.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class RecordingsActivity extends ListActivity {
    /**
     * Column indexes into PROJECTION; each must match the position of its name in that array, e.g.
     * DISPLAY_NAME_INDEX 5 selects "_display_name" and PATH_INDEX 1 selects "_data".
     */
    public static final int DATE_ADDED_INDEX = 4;
    /**
     * Ids passed to showDialog and handled by both onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_DELETE = 2;
    private static final int DIALOG_RENAME = 1;
    public static final int DISPLAY_NAME_INDEX = 5;
    public static final int DURATION_INDEX = 2;
    public static final int ID_INDEX = 0;
    public static final String[] PROJECTION = { "_id", "_data", "duration",
            "_size", "date_added", "_display_name" };
    public static final int PATH_INDEX = 1;
    public static final int SIZE_INDEX = 3;
    /**
     * The one query result, shared by the adapter and the action methods, which read columns at
     * whatever row it currently points to; closed in onDestroy.
     */
    private Cursor mCursor = null;
    /**
     * MediaStore _id of the recording the next action works on; -1 until a row is tapped or a
     * context item is chosen.
     */
    private long mId = -1;
    /**
     * Row position recorded by the last context menu; rename and delete move the cursor back here.
     */
    private int mPosition = -1;
    /**
     * Both handled actions finish the activity, because the listed files live on the external
     * storage that has just gone away.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();
            String path = i.getDataString();
            Debug.o(new Exception(),"action = " + action
                    + ", path = " + path);

            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                finish();
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recordings);

        // Literal SQL selection with no placeholders, so no selection arguments are passed to the
        // query.
        String where = MediaStore.Audio.Media.MIME_TYPE + " = 'audio/amr' or "
                + MediaStore.Audio.Media.MIME_TYPE + " = 'audio/mpeg'";
        String orderBy = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";

        // The result can be null, which onCreateContextMenu and onDestroy test for before using
        // it.
        mCursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, where,
                null, orderBy);
        RecordingsAdapter adapter = new RecordingsAdapter(this, mCursor);
        setListAdapter(adapter);

        // Registering the activity as listener sends long presses on list rows to
        // onCreateContextMenu.
        getListView().setOnCreateContextMenuListener(this);

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_EJECT);
        f.addAction(Intent.ACTION_MEDIA_SHARED);
        // Media broadcasts carry a file: data URI, and a filter with no data scheme matches only
        // intents without data, so these actions would not arrive without this scheme.
        f.addDataScheme("file");
        registerReceiver(mReceiver, f);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);

        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        Debug.o(new Exception(),"menuInfo = " + menuInfo);
        // No menu is offered for an empty or failed query, and mPosition keeps its old value.
        if (mCursor == null || mCursor.getCount() == 0) {
            Debug.o(new Exception(),"mCursor = " + mCursor);
            return;
        }
        // Item ids reuse the string resource ids, so onContextItemSelected switches on the same
        // values it uses for titles.
        menu.add(0, R.string.play, 0, R.string.play);
        menu.add(0, R.string.rename, 0, R.string.rename);
        menu.add(0, R.string.share, 0, R.string.share);
        menu.add(0, R.string.delete, 0, R.string.delete);
        menu.add(0, R.string.properties, 0, R.string.properties);
        // The cast holds because the menu is opened from the list view, which supplies adapter
        // menu info.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        mPosition = mi.position;
        // Positions the shared cursor on the long-pressed row. onContextItemSelected and property
        // read columns from this position without moving the cursor again.
        mCursor.moveToPosition(mPosition);
        Debug.o(new Exception(),"position = " + mi.position);
        String header = mCursor.getString(DISPLAY_NAME_INDEX);
        menu.setHeaderTitle(header);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reads _id from the row onCreateContextMenu positioned the cursor on; mId then serves the
        // chosen action, including dialogs that run after this method returns.
        mId = mCursor.getInt(ID_INDEX);
        Debug.o(new Exception(),"id = " + mId);
        switch (item.getItemId()) {
        case R.string.play:
            play();
            break;
        case R.string.rename:
            showDialog(DIALOG_RENAME);
            break;
        case R.string.share:
            share();
            break;
        case R.string.delete:
            showDialog(DIALOG_DELETE);
            break;
        case R.string.properties:
            property();
            break;
        default:
            // Ids not added above go to the superclass, and its result is returned instead of
            // true.
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Debug.o(new Exception(),"position = " + position + ", id = " + id);
        // A plain tap takes mId from the adapter id, which CursorAdapter reads from _id.
        // mPosition and the cursor position are left unchanged.
        mId = id;
        play();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // The URI is rebuilt from mId each time the dialog is shown, because showDialog creates
        // each dialog once and reuses it for later rows.
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
        switch (id) {
        case DIALOG_RENAME: {
            EditText edit = (EditText) dialog.findViewById(R.id.rename_file);
            String fileName = RecorderManager.makeFileName(this, uri);
            // The extension is cut at the last dot, e.g. "memo.amr" gives "memo"; rename adds the
            // old extension back.
            int dot = fileName.lastIndexOf(".");
            edit.setText(fileName.substring(0, dot));
            break;
        }
        case DIALOG_DELETE: {
            TextView text = (TextView) dialog.findViewById(R.id.delete_file);
            text.setText(RecorderManager.makeFileName(this, uri));
            break;
        }
        default:
            super.onPrepareDialog(id, dialog);
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        case DIALOG_RENAME: {
            View textEntryView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_rename, null);
            // Final so the OK listener below can read the text typed into the field.
            final EditText edit = (EditText) textEntryView
                    .findViewById(R.id.rename_file);
            return new AlertDialog.Builder(this).setTitle(R.string.rename)
                    .setView(textEntryView).setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    rename(edit.getText().toString());
                                }
                            }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).create();
        }
        case DIALOG_DELETE: {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
            return new AlertDialog.Builder(this).setTitle(R.string.delete)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(view).setPositiveButton(
                            android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    delete();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            }).create();
        }
        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * Opens the recording by its media-store item URI with a custom MIME type, so it goes to
     * whichever activity declares that type.
     */
    private void play() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
        i.setDataAndType(uri, "vnd.android.cursor.item/record");
        startActivity(i);
    }

    private void rename(String name) {
        // Names containing any of \ / : * ? " < > | are refused, and an empty name gets the same
        // toast.
        final String forbiddenCharsRegex = ".*[\\\\/:\\*?\"<>\\|].*";
        if (TextUtils.isEmpty(name) || Pattern.matches(forbiddenCharsRegex, name)) {
            Toast toast = Toast.makeText(this, R.string.error_renaming_char,
                    Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);

        // mId gives no row in the cursor, so the cursor is moved back to the row whose menu was
        // opened before the name and path are read.
        mCursor.moveToPosition(mPosition);
        String oldName = mCursor.getString(DISPLAY_NAME_INDEX);
        File oldFile = new File(mCursor.getString(PATH_INDEX));
        String dir = oldFile.getParent();

        // The old extension is kept: old "memo.amr" and input "talk" give "talk.amr" in the same
        // directory.
        int dot = oldName.lastIndexOf(".");
        String extention = oldName.substring(dot + 1);
        String fileName = name + "." + extention;

        File newFile = new File(dir, fileName);
        Debug.o(new Exception(),"newFile = " + newFile + ", oldFile = " + oldFile);
        // Entering the current name ends here without touching the file or the media store.
        if (oldFile.equals(newFile)) {
            return;
        }
        if (newFile.exists()) {
            Toast toast = Toast.makeText(this,
                    R.string.error_renaming_file_exit, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // The media store row is updated only after the file itself has been renamed.
        boolean isSucceed = oldFile.renameTo(newFile);
        if (isSucceed) {
            // Matches the same single row the URI already points to.
            String where = MediaStore.Audio.Media._ID + " = " + mId;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, newFile.toString());
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            getContentResolver().update(uri, values, where, null);

            Toast toast = Toast.makeText(this, R.string.file_renamed,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // The chooser lets the user pick a target app; a failure to start it is caught and logged
        // so the screen stays open.
        Intent c = Intent.createChooser(intent, getString(R.string.share));
        
        try {
            startActivity(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delete() {
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
        try {
            // The media store row is removed first; if the provider refuses, the activity finishes
            // and the file is left alone.
            getContentResolver().delete(uri, null, null);
        } catch (UnsupportedOperationException ex) {
            ex.printStackTrace();
            finish();
            return;
        }

        // The list may have moved the cursor while the dialog was open, so the chosen row is
        // selected again, as in rename.
        mCursor.moveToPosition(mPosition);
        // The file is removed after its row; the toast appears only when the file delete succeeds.
        File f = new File(mCursor.getString(PATH_INDEX));
        if (f.delete()) {
            Toast toast = Toast.makeText(this, R.string.file_deleted,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void property() {
        // Four labelled lines in the order type, location, duration, date, passed to
        // PropertyActivity with the display name as title.
        String[] properties = new String[4];
        Resources res = getResources();
        // Reads from the row onCreateContextMenu positioned the cursor on.
        String title = mCursor.getString(DISPLAY_NAME_INDEX);
        int dot = title.lastIndexOf(".");
        // Type is the text after the last dot, e.g. "memo.amr" gives "amr".
        String type = title.substring(dot + 1);

        File f = new File(mCursor.getString(PATH_INDEX));
        String location = f.getParent();

        String duration = RecorderManager.formatTimeString(mCursor
                .getInt(DURATION_INDEX));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        // date_added holds seconds, so it is scaled to milliseconds, e.g. 1000 s becomes 1,000,000
        // ms.
        date.setTime(mCursor.getLong(DATE_ADDED_INDEX) * 1000);
        String dateString = sdf.format(date);

        type = res.getString(R.string.type) + type;
        location = res.getString(R.string.location) + location;
        duration = res.getString(R.string.duration) + duration;
        dateString = res.getString(R.string.date) + dateString;

        properties[0] = type;
        properties[1] = location;
        properties[2] = duration;
        properties[3] = dateString;

        Intent intent = new Intent(this, PropertyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("properties", properties);
        startActivity(intent);
    }
}
