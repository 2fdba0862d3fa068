/*
 * Queues two messages, builds BufferActivity through Robolectric and reads its title and its list
 * adapter's rows. The driver and car ids are set first because the messages and the car column
 * take them from preferences.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.a.Protocol;
import sk.belrator.cartracker.activities.BufferActivity;
import sk.belrator.cartracker.service.OutgoingBuffer;

/** The buffer screen lists the queued messages with their times and shows the total in its title. */
@RunWith(RobolectricTestRunner.class)
public class BufferListTest {

    @Test
    public void listsQueuedMessagesWithTimesAndTheTotal() {
        MyApp.getPreferences().edit().putString("login.driver_id", "2").putString("login.car_id", "3").commit();
        // The activity never gets a reference to this queue, yet it lists both entries, so its
        // rows come from the storage the queue writes to.
        OutgoingBuffer queue = new OutgoingBuffer();
        queue.enqueue(Protocol.rideParamsMessage("Cesta do Nitry"), null);
        queue.enqueue(Protocol.logoutMessage(), "LOGOUT");

        BufferActivity screen = Robolectric.buildActivity(BufferActivity.class).setup().get();
        assertEquals("Total: 2 Limit: 500", screen.getTitle().toString());
        ListAdapter rows = screen.getListAdapter();
        assertEquals(2, rows.getCount());
        // Row 0 holds the first message enqueued, so the rows keep the order of queuing.
        View first = rows.getView(0, null, screen.getListView());
        assertEquals("ride_params;Cesta do Nitry", ((TextView) first.findViewById(R.id.message)).getText().toString());
        String time = ((TextView) first.findViewById(R.id.date)).getText().toString();
        // The date column shows only the time, as two digits each for hours, minutes and seconds.
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
        // The car column shows the login.car_id value.
        assertEquals("3", ((TextView) first.findViewById(R.id.car)).getText().toString());
    }
}
