/*
 * Checks that two confirmations read in one pass remove both queued position messages. For that,
 * each handled message must keep its own id, even though one handler instance serves each message
 * name. setUp points the device at a port where nothing listens, so sent messages stay in the
 * buffer, and tearDown shuts the app down. The test feeds the confirmations through a string
 * reader and holds back the AsyncTasks until both have been read.
 */
package sk.belrator.cartracker.service;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;

/** Messages read at once: each runs with its own fields, though one handler instance serves each name. */
@RunWith(RobolectricTestRunner.class)
public class IncomingThreadTest {

    @Before
    public void setUp() throws Exception {
        // Opening a socket on port 0 and closing it at once yields a port nobody listens on, so
        // connection attempts fail and messages stay queued.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppHost.prepareDevice(closed.getLocalPort());
        }
        AppHost.signUp();
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
    }

    private static List<Long> queuedIds() {
        List<Long> ids = new ArrayList<>();
        // Column 0 holds the row id, which the confirmation messages refer to.
        try (Cursor rows = MyApp.storage.queryBuffer(new String[] {"pos"})) {
            while (rows.moveToNext()) {
                ids.add(rows.getLong(0));
            }
        }
        return ids;
    }

    @Test
    public void twoConfirmationsInOneReadRemoveBothMessages() {
        LocalService service = AppHost.startService();
        // Each call queues a pos row, giving the two ids that are confirmed below.
        service.sendMessage("pos;2;3;1;48.15;17.1;0;0.0", true);
        service.sendMessage("pos;2;3;2;48.16;17.1;0;0.0", true);
        List<Long> ids = queuedIds();
        assertEquals(2, ids.size());
        // As after a restart, both rows are loaded from the database into the queue.
        BufferManager.outgoingBuffer.clear();
        BufferManager.outgoingBuffer.hasMessages();

        // The tasks wait until both messages are read, as when the reader runs ahead of them.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // The reader holds two "not;<id>" messages, each ended by "$". Reading them in one go
        // mimics a single network read that carries both.
        service.reader = new BufferedReader(new StringReader("not;" + ids.get(0) + "$not;" + ids.get(1) + "$"));
        // run() is called directly rather than start(), so it returns once the string reader is
        // exhausted.
        new IncomingThread(service).run();
        // The held tasks run only now, in order. If both used the same handler fields, both would
        // see the second id and the first row would remain.
        tasks.forEach(Runnable::run);

        assertEquals(List.of(), queuedIds());
    }
}
