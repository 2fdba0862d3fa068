/*
 * Turns a cursor row into the text an autocomplete field shows for a picked suggestion, reading
 * the "text" column; a cursor without that column throws IllegalArgumentException.
 */
package sk.belrator.cartracker.pages;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

final class DescriptionConverter implements SimpleCursorAdapter.CursorToStringConverter {

	final MainPage page;

	DescriptionConverter(MainPage page) {
		super();
		this.page = page;
	}

	@Override
	public final CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor
				.getColumnIndexOrThrow("text"));
	}
}
