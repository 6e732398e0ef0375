/*
 * Binds each row of the recordings query to a list item showing its display name, formatted
 * duration and added date. Its column indexes 2, 4 and 5 must match the duration, date_added and
 * _display_name positions in RecordingsActivity.PROJECTION.
 */
package com.cyvonia.recorder;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingsAdapter extends CursorAdapter {
    private static final int KEY_DATE_ADDED = 4;
    private static final int KEY_DISPLAY_NAME = 5;
    private static final int KEY_DURATION = 2;
    private final LayoutInflater mFactory;

    public RecordingsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        mFactory = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView duration = (TextView) view.findViewById(R.id.duration);
        TextView dateTxt = (TextView) view.findViewById(R.id.date);
        name.setText(cursor.getString(KEY_DISPLAY_NAME));
        duration.setText(
                RecorderManager.formatTimeString(cursor.getInt(KEY_DURATION)));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        date.setTime(cursor.getLong(KEY_DATE_ADDED) * 1000);
        dateTxt.setText(sdf.format(date));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mFactory.inflate(R.layout.recordings_item, parent, false);
    }

}
