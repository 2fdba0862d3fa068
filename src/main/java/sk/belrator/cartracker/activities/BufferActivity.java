/*
 * Shows the rows of the messages_buffer table as a list, oldest date first and capped at 500, with
 * the title giving the full row count next to that cap.
 */
package sk.belrator.cartracker.activities;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;

public class BufferActivity extends ListActivity {
    private SQLiteDatabase database;
    private Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = MyApp.storage.getWritableDatabase();
        // The cursor stays open for the adapter and is closed in onDestroy; SimpleCursorAdapter
        // needs the _id column.
        cursor = database.rawQuery("SELECT _id, date, message, car_id, driver_id FROM messages_buffer ORDER BY date ASC LIMIT(500)", null);

        SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(this,
                        R.layout.row_buffer,
                        cursor,
                        new String[] { "_id", "date", "message", "car_id", "driver_id" },
                        new int[] { R.id.id, R.id.date, R.id.message, R.id.car, R.id.driver });

        adapter.setViewBinder(new DateViewBinder(this));
        setListAdapter(adapter);
        registerForContextMenu(getListView());
        // COUNT always returns one row, so moveToFirst succeeds even on an empty table; with 620
        // rows the title reads "Total: 620 Limit: 500" while the list shows 500.
        Cursor countCursor = database.rawQuery("SELECT COUNT(_ID) FROM messages_buffer", null);
        countCursor.moveToFirst();
        setTitle("Total: " + countCursor.getLong(0) + " Limit: " + 500);
        countCursor.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cursor.close();
    }
}
