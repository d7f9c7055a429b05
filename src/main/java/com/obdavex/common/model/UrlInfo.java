package com.obdavex.common.model;

import com.obdavex.common.enums.FileTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Map;

/**
 * What a URL serves and the request headers it was fetched with.
 */
@Data
@Accessors(chain = true)
public class UrlInfo {
    private FileTypeEnum fileTypeEnum;
    private Map<String, String> headers;
}
