package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One playable stream of a video: its URL and whether it was already checked to play without extra headers.
 */
@Data
@Accessors(chain = true)
public class VideoInfoItem {
    private String baseUrl;
    private boolean passTest;
}
