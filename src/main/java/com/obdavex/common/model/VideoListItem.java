/*
 * A list entry that holds only a title, with chained setters.
 */
package com.obdavex.common.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 视频列表中的一项
 */
@Data
@Accessors(chain = true)
public class VideoListItem {
    private String title;
}
