package com.obdavex.client.model;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Map;

/**
 * A request to record a stream URL (from the main window, the sniffer, the browser or the cookie callback).
 */
@Data
@Accessors(chain = true)
public class UrlParseParam {
    private String url;
    private boolean recordUrl;
    private Map<String, String> headers;
    private String newTitle;
    private String host;
    private int segmentSecond;
    private boolean resolutionCheck;
    private String businessType;
}
