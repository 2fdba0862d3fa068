/*
 * Checks AppUtils formatting against values worked out by hand.
 */
package sk.belrator.cartracker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coordinates in degrees, minutes and seconds; durations as hh:mm with the days in front. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void formatCoordinateGivesDegreesMinutesAndSeconds() {
        // 0.1486° is 8.916 minutes, and the 0.916 left over gives 54.96 seconds.
        assertEquals("48°8'54.96''", AppUtils.formatCoordinate(48.1486));
        // 0.100833333° is 6.05 minutes, which is 6 minutes and 3 seconds, printed with two integer
        // digits.
        assertEquals("17°6'03.00''", AppUtils.formatCoordinate(17.100833333));
    }

    @Test
    public void formatDurationPutsTheDaysBeforeHoursAndMinutes() {
        long minute = 60_000, hour = 60 * minute, day = 24 * hour;
        // 59 minutes and 59.999 seconds still shows 00:59, so leftover seconds are dropped rather
        // than rounded.
        assertEquals("00:59", AppUtils.formatDuration(59 * minute + 59_999));
        assertEquals("1 deň 01:01", AppUtils.formatDuration(day + hour + minute + 1_000));
        // The word after the day count differs between 1 and 3 days.
        assertEquals("3 dni 23:00", AppUtils.formatDuration(3 * day + 23 * hour));
    }
}
