package com.obdavex.client.model;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 嗅探到的一条请求
 */
@Data
@Accessors(chain = true)
public class SnifferItemModel {
    private String url;
    private String title;
    private String host;
    private Map<String, String> requestHeaders;
}
