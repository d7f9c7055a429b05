package com.obdavex.common.enums;

/**
 * What a URL serves, as its response shows.
 */
public enum FileTypeEnum {
    video,
    other
}
