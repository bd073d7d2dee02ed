/*
 * Checks two text helpers against fixed Russian outputs: the count-plus-noun form chosen by
 * JsonUtils.choosePluralMerge and the relative time TimeAgo.getDate builds against
 * Constants.SERVER_DATE.
 */
package com.belteria.online.radio.pro;

import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.TimeAgo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TextRulesTest {

    @Test
    public void pluralFormFollowsTheLastDigits() {
        // The cases show the rule: a last digit of 1 takes the first form (21), 2 to 4 the second
        // (3, 104), and 11 to 14, 0 and 5 to 9 the third (11, 12, 0, 25).
        assertEquals("1 станция", JsonUtils.choosePluralMerge(1, "станция", "станции", "станций"));
        assertEquals("21 станция", JsonUtils.choosePluralMerge(21, "станция", "станции", "станций"));
        assertEquals("11 станций", JsonUtils.choosePluralMerge(11, "станция", "станции", "станций"));
        assertEquals("3 станции", JsonUtils.choosePluralMerge(3, "станция", "станции", "станций"));
        assertEquals("104 станции", JsonUtils.choosePluralMerge(104, "станция", "станции", "станций"));
        assertEquals("12 станций", JsonUtils.choosePluralMerge(12, "станция", "станции", "станций"));
        assertEquals("0 станций", JsonUtils.choosePluralMerge(0, "станция", "станции", "станций"));
        assertEquals("25 станций", JsonUtils.choosePluralMerge(25, "станция", "станции", "станций"));
    }

    @Test
    public void timeAgoCountsFromTheServerTimeInTheLargestUnit() {
        // This is a static shared by the whole test run and is not reset here, so later tests see
        // this server time.
        Constants.SERVER_DATE = "2026-03-10 12:00:00";
        // 10:30 to 12:00 is 90 minutes, given as 1 hour, so only the largest whole unit is kept;
        // results other than "только что" start with a space.
        assertEquals(" 1 час назад", TimeAgo.getDate("2026-03-10 10:30:00"));
        assertEquals(" 5 мин. назад", TimeAgo.getDate("2026-03-10 11:55:00"));
        // March 8 09:00 to March 10 12:00 is 2 days and 3 hours, shown as 2 days.
        assertEquals(" 2 дня назад", TimeAgo.getDate("2026-03-08 09:00:00"));
        assertEquals(" 1 год назад", TimeAgo.getDate("2025-03-01 12:00:00"));
        assertEquals("только что", TimeAgo.getDate("2026-03-10 12:00:00"));
        // A time after the server time also gives "только что", so a negative gap is never
        // printed.
        assertEquals("только что", TimeAgo.getDate("2026-03-10 12:05:00"));
    }
}
