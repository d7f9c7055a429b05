/*
 * One finished live recording: when it started and stopped, its length in whole seconds, its title
 * and the directory its files went to.
 */
package com.obdavex.client.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;

/**
 * One finished recording of a live room.
 */
@Data
@Accessors(chain = true)
public class LiveRecordHistoryEntry {
    private LocalDateTime startTime;
    private LocalDateTime stopTime;
    private long durationSeconds;
    private String title;
    private String saveDir;
}
