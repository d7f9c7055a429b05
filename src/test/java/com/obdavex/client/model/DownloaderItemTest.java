/*
 * Checks DownloaderItem.isInSchedule against a fixed noon instant for each kind of schedule, plus
 * the display text of a daily window.
 */
package com.obdavex.client.model;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.time.LocalTime;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The schedule rule: a date range [start, end), a daily time window (possibly past midnight), or none.
 */
class DownloaderItemTest {
    static final LocalDateTime NOON = LocalDateTime.of(2026, 3, 14, 12, 0);

    @Test
    void withoutScheduleAlwaysRecords() {
        // An item with neither a date range nor a daily window is in schedule at any time.
        assertTrue(new DownloaderItem().isInSchedule(NOON));
    }

    @Test
    void dateRangeIncludesStartExcludesEnd() {
        DownloaderItem item = new DownloaderItem().setStartTime(NOON).setEndTime(NOON.plusHours(1));
        assertTrue(item.isInSchedule(NOON));
        assertTrue(item.isInSchedule(NOON.plusMinutes(59)));
        // Exactly at start plus one hour the end is reached and excluded; one minute before the
        // start is outside.
        assertFalse(item.isInSchedule(NOON.plusHours(1)));
        assertFalse(item.isInSchedule(NOON.minusMinutes(1)));
    }

    @Test
    void dailyWindowRepeatsEveryDayAndMayRunPastMidnight() {
        DownloaderItem day = new DownloaderItem().setDailyStartTime(LocalTime.of(10, 0)).setDailyEndTime(LocalTime.of(13, 0));
        // Five days later at 12:00 still falls inside 10:00–13:00, because only the time of day
        // counts; 13:00 is excluded like a range end.
        assertTrue(day.isInSchedule(NOON.plusDays(5)));
        assertFalse(day.isInSchedule(NOON.plusHours(1)));
        DownloaderItem night = new DownloaderItem().setDailyStartTime(LocalTime.of(22, 0)).setDailyEndTime(LocalTime.of(2, 0));
        // For 22:00–02:00, 23:00 and 01:00 are inside while 12:00 is not, so an end earlier than
        // the start wraps past midnight.
        assertTrue(night.isInSchedule(NOON.withHour(23)));
        assertTrue(night.isInSchedule(NOON.withHour(1)));
        assertFalse(night.isInSchedule(NOON));
        assertEquals("每天 22:00 ~ 02:00", night.getScheduleText());
    }
}
