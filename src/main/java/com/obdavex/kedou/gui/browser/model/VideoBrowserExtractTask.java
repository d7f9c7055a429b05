/*
 * Holds the fields of one extraction task. Lombok generates the accessors, equals, hashCode and
 * toString, and the chained setters return the object so that calls can be strung together.
 */
package com.obdavex.kedou.gui.browser.model;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class VideoBrowserExtractTask {

    private String host;
    private String url;
    private String browserName;
    private String request;
    private String response;
    private String type;
    private Integer execStatus;
    private Integer connectStatus;
    private String connectPage;
    private String failLocation;
    private Integer retryTime;
    private String extractLog;
}
