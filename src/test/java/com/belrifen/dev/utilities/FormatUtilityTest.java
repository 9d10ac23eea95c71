/*
 * Pins the FormatUtility behaviour that other code depends on: the emptiness checks, number
 * padding and rounding, date formatting and parsing in a given zone, relative day text, and
 * collecting one key's strings from a JSON array. The test that changes the default time zone
 * restores it in a finally block, so later tests see the original zone.
 */
package com.belrifen.dev.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrifen.dev.wrappers.JSONArrayWrapper;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** FormatUtility: the text checks that guard requests, and the formats that dates, ids and progress rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormatUtilityTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. It is a long, so products such as
     * 15 × DAY stay in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void isValidNeedsTextAndIsValidTrimNeedsMoreThanBlanks() {
        assertFalse(FormatUtility.isValid(null));
        assertFalse(FormatUtility.isValid(""));
        // A single blank counts as text for isValid; only isValidTrim looks past blanks.
        assertTrue(FormatUtility.isValid(" "));
        assertFalse(FormatUtility.isValidTrim(null));
        assertFalse(FormatUtility.isValidTrim(" \t\n"));
        assertTrue(FormatUtility.isValidTrim(" a "));
    }

    @Test
    public void numbersArePaddedOrRoundedToTheGivenDigits() {
        assertEquals("07", FormatUtility.getFormattedNumber(7, 2));
        // For a float, the digits cap the decimals and trailing zeros are dropped: 30000 / 1200 =
        // 25.0 gives "25", and 33.333… gives "33.33".
        assertEquals("25", FormatUtility.getFormattedNumber(300f * 100 / 1200, 2));
        assertEquals("33.33", FormatUtility.getFormattedNumber(100f / 3, 2));
        // "05" parses to 5.0, and with 0 digits the result must parse as an integer, so no decimal
        // point may remain.
        assertEquals(5, Integer.valueOf(FormatUtility.getFormattedNumber(Float.valueOf("05"), 0)).intValue());
    }

    @Test
    public void datesAreFormattedAndParsedInTheGivenZone() {
        String pattern = "yyyy-MM-dd HH:mm:ss.SSSZ";
        Date date = FormatUtility.getFormattedDate(RuntimeEnvironment.getApplication(), FormatUtility.TIMEZONE_UTC, "2020-01-02 03:04:05.678+0000", pattern);
        assertEquals("2020-01-02 03:04:05.678+0000", FormatUtility.getFormattedDate(date, FormatUtility.TIMEZONE_UTC, pattern));
        assertNull(FormatUtility.getFormattedDate(RuntimeEnvironment.getApplication(), FormatUtility.TIMEZONE_UTC, "not a date", pattern));
        // the entry date of a message: the device's time written as UTC
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            // With the default zone at GMT+05:00, converting from that zone to UTC gives back the
            // UTC wall time. SS still prints all three millisecond digits, because
            // SimpleDateFormat pads to the letter count but never cuts.
            assertEquals("2020-01-02 03:04:05.678", FormatUtility.getFormattedDate(date.getTime(), TimeZone.getDefault(), FormatUtility.TIMEZONE_UTC, "yyyy-MM-dd HH:mm:ss.SS"));
            // Without a zone argument, the date is shown in the default zone: 03:04 UTC + 5 hours
            // = 08:04.
            assertEquals("2020-01-02 08:04", FormatUtility.getFormattedDate(date.getTime(), "yyyy-MM-dd HH:mm"));
        }
        finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void dateDifferenceGivesTheShapesTheRatingCheckReads() {
        long now = System.currentTimeMillis();
        // One second back is still "Today"; one day back is some single word whose exact wording
        // the test leaves open.
        assertEquals("Today", FormatUtility.getFormattedDateDifferenceDays(now - 1000, now));
        assertTrue(FormatUtility.getFormattedDateDifferenceDays(now - DAY, now).matches("[a-zA-Z]+"));
        assertEquals("3 days ago", FormatUtility.getFormattedDateDifferenceDays(now - 3 * DAY, now));
        // 15 days gives whole weeks, 15 / 7 = 2, with the remaining day dropped.
        assertEquals("2 weeks ago", FormatUtility.getFormattedDateDifferenceDays(now - 15 * DAY, now));
        // a first visit never stored (-1) must not read as days, weeks or a word
        String never = FormatUtility.getFormattedDateDifferenceDays(-1, now);
        assertFalse(never.matches("[0-9]+ (days|weeks) ago") || never.matches("[a-zA-Z]+"));
    }

    @Test
    public void stringsOfAKeyAreCollectedFromAnArray() throws Exception {
        JSONArrayWrapper emails = new JSONArrayWrapper("[{\"emailAddress\":\"a@x.example\"},{\"description\":\"none\"},{\"emailAddress\":\"b@x.example\"}]");
        // An element without the key gives "" at its index instead of being skipped, so the
        // results stay aligned with the array's positions.
        assertEquals(Arrays.asList("a@x.example", "", "b@x.example"), FormatUtility.jsonArrayWrapperToArrayListString(emails, "emailAddress"));
    }
}
