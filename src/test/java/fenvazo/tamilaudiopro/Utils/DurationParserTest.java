/*
 * Checks parseDuration: hours and minutes split by a colon or a dot become milliseconds, so 1:30
 * gives 3,600,000 + 30 * 60,000 = 5,400,000. A bare number, three parts, letters or empty text
 * give 0.
 */
package fenvazo.tamilaudiopro.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationParserTest {

    @Test
    public void parsesHoursAndMinutesWithOrWithoutAColonAndBadInputGivesZero() {
        assertEquals(5_400_000L, DurationParser.parseDuration("1:30"));
        assertEquals(23 * 3_600_000L + 59 * 60_000L, DurationParser.parseDuration("23:59"));
        assertEquals(60_000L, DurationParser.parseDuration("0:1"));
        assertEquals(5_400_000L, DurationParser.parseDuration("1.30"));
        assertEquals(0L, DurationParser.parseDuration("90"));
        assertEquals(0L, DurationParser.parseDuration("1:30:00"));
        assertEquals(0L, DurationParser.parseDuration("a:b"));
        assertEquals(0L, DurationParser.parseDuration(""));
    }
}
