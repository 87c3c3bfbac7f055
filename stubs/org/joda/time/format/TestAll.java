package org.joda.time.format;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.junit.Test;

/**
 * Stand-in for joda-time's own formatting test suite (not served by any registry), run by
 * RuntimeDriver as "joda238": exercises the real joda-time's formatters.
 */
public class TestAll {
    @Test
    public void testPatternRoundTrip() {
        DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(DateTimeZone.UTC);
        DateTime dt = f.parseDateTime("2012-02-29 23:45");
        assertEquals(29, dt.getDayOfMonth());
        assertEquals("2012-02-29 23:45", f.print(dt));
    }

    @Test
    public void testIsoFormats() {
        DateTime dt = new DateTime(2001, 5, 6, 7, 8, 9, 10, DateTimeZone.UTC);
        assertEquals("2001-05-06T07:08:09.010Z", ISODateTimeFormat.dateTime().print(dt));
        assertEquals("P1Y2M3DT4H", ISOPeriodFormat.standard().print(new Period(1, 2, 0, 3, 4, 0, 0, 0)));
    }
}
