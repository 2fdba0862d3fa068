/*
 * Cursor binder for the BufferActivity list that shows the 'date' column, read as epoch
 * milliseconds, as HH:mm:ss time text.
 */
package sk.belrator.cartracker.activities;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateViewBinder
	implements SimpleCursorAdapter.ViewBinder {
	final BufferActivity activity;

	DateViewBinder(
		BufferActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(
		View view,
		Cursor cursor,
		int columnIndex) {
		// Returning false for any other column lets SimpleCursorAdapter bind it itself; the
		// formatted time uses the device's default time zone.
		boolean returnVal = false;
		if (columnIndex == cursor.getColumnIndex("date")) {
			TextView tv = (TextView)view;
			long dateMillis = cursor.getLong(cursor.getColumnIndex("date"));
			tv.setText(new SimpleDateFormat("HH:mm:ss").format(new Date(dateMillis)));
			returnVal = true;
		}
		return returnVal;
	}
}
