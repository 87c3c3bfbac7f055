package org.joda.time.tz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/**
 * Stand-in for joda-time's own time-zone test suite (not served by any registry), run by
 * RuntimeDriver as "joda208": exercises the real joda-time's zone code.
 */
public class TestAll {
    @Test
    public void testDaylightSavingOffsets() {
        DateTimeZone london = DateTimeZone.forID("Europe/London");
        long winter = new DateTime(2010, 1, 15, 12, 0, 0, 0, DateTimeZone.UTC).getMillis();
        long summer = new DateTime(2010, 7, 15, 12, 0, 0, 0, DateTimeZone.UTC).getMillis();
        assertEquals(0, london.getOffset(winter));
        assertEquals(3600000, london.getOffset(summer));
        assertTrue(london.nextTransition(winter) < summer);
    }

    @Test
    public void testFixedZone() {
        DateTimeZone zone = DateTimeZone.forOffsetHoursMinutes(5, 30);
        assertEquals("+05:30", zone.getID());
        assertTrue(zone.isFixed());
        assertEquals(19800000, zone.getOffset(0L));
    }
}
