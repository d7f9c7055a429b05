package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a stream is fetched: request headers, segment length in seconds (0 = one file), resolution check.
 */
@Data
@Accessors(chain = true)
public class DownloadConfig {
    private Map<String, String> headers = new LinkedHashMap<>();
    private int segmentSecond;
    private boolean resolutionCheck;
}
