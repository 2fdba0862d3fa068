/*
 * Checks the Protocol helpers and command handlers under Robolectric, since positionMessage and
 * stopMessage take an android Location and read the driver, car and purpose from MyApp's
 * preferences. The messages are fields split by semicolons and closed by a dollar sign.
 */
package sk.belrator.cartracker.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.MyApp;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Test
    public void takesTheEndTokenAndTheCommandName() {
        // The end token is the last field before the dollar, trimmed; a line without a dollar or a
        // blank line gives null.
        assertEquals("17", Protocol.extractEndToken(" not;17$ "));
        assertEquals("ping", Protocol.extractEndToken("ping$"));
        assertNull(Protocol.extractEndToken("not;17"));
        assertNull(Protocol.extractEndToken(" "));
        // The command name is the first field trimmed, so " PING ;x$" gives PING; an empty first
        // field gives null.
        assertEquals("PING", Protocol.parseCommandName(" PING ;x$"));
        assertNull(Protocol.parseCommandName("$ "));
    }

    @Test
    public void findsHandlersIgnoringCaseAndFallsBackForUnknownNames() {
        assertTrue(Protocol.findHandler("PING$") instanceof PingCommand);
        assertEquals("pong", Protocol.findHandler("Ping$").getResponse());
        assertTrue(Protocol.findHandler("Not;5$") instanceof NotCommand);
        Command unknown = Protocol.findHandler("weather;sunny$");
        assertTrue(unknown instanceof UnknownCommand);
        // An unknown name still gets a handler that accepts the line but has no reply; only an
        // empty name yields no handler at all.
        assertTrue(unknown.parse("weather;sunny$"));
        assertNull(unknown.getResponse());
        assertNull(Protocol.findHandler("$"));
    }

    @Test
    public void buildsPositionsInKmhWithSixDecimalsAndStopsWithThePurpose() {
        MyApp.getPreferences().edit().putString("login.driver_id", "2").putString("login.car_id", "3")
                .putInt("ride.purpose", 1).commit();
        Location fix = new Location("gps");
        fix.setLatitude(48.1234567);
        fix.setLongitude(17.1);
        fix.setSpeed(10);
        fix.setBearing(90);
        // 10 m/s times 3.6 gives 36 km/h, 48.1234567 rounds to 48.123457, and 17.1 is written
        // without padding zeros; the fourth field may be any number, and the message doubles as
        // the failure text.
        assertTrue(Protocol.positionMessage(fix), Protocol.positionMessage(fix).matches("pos;2;3;\\d+;48\\.123457;17\\.1;36;90\\.0"));
        // A stop carries the position fields plus the ride.purpose value, here 1.
        assertTrue(Protocol.stopMessage(fix), Protocol.stopMessage(fix).matches("stop;2;3;\\d+;48\\.123457;17\\.1;36;90\\.0;1"));
    }

    @Test
    public void aMalformedLoginReplyIsRefused() {
        long serverTimeOffset = MyApp.serverTimeOffset;
        LoginCommand login = new LoginCommand();
        assertFalse(login.parse("login;3;Car 3;2;Jana;1;soon;never;4$"));
        // A refused reply leaves the server time offset untouched.
        assertEquals(serverTimeOffset, MyApp.serverTimeOffset);
        // Without the closing dollar the reply is refused; with it, it is accepted and answered
        // with not; plus its last field.
        assertFalse(login.parse("login;3;Car 3;2;Jana;1;1700000000000;1800000000000;4"));
        assertTrue(login.parse("login;3;Car 3;2;Jana;1;1700000000000;1800000000000;4$"));
        assertEquals("not;4", login.getResponse());
    }
}
