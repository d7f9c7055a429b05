package com.obdavex.client.util;

import cn.hutool.core.util.StrUtil;
import com.obdavex.common.model.VideoInfo;

/**
 * Names derived from a {@link VideoInfo}.
 */
public class VideoInfoHelper {

    /**
     * The live name, used as the recording folder and file name: the title, else host and path of the stream URL
     * (without the extension). Only Chinese, letters, digits and underscore are kept, as save paths allow.
     */
    public static String createLiveName(VideoInfo videoInfo) {
        String name = videoInfo.getTitle();
        if (StrUtil.isBlank(name)) {
            String url = StrUtil.subBefore(videoInfo.getSelectedVideoInfoItem().getBaseUrl(), "?", false);
            url = StrUtil.removePrefix(StrUtil.subAfter(url, "://", false), "www.");
            int dot = url.lastIndexOf('.');
            name = dot > url.lastIndexOf('/') ? url.substring(0, dot) : url;
        }
        name = StrUtil.strip(name.replaceAll("[^\\u4e00-\\u9fa5A-Za-z0-9_]+", "_"), "_");
        return StrUtil.blankToDefault(StrUtil.sub(name, 0, 60), "live");
    }
}
