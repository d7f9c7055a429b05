package com.obdavex.downloader.donwloader;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.obdavex.common.enums.FileTypeEnum;
import com.obdavex.common.model.UrlInfo;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Download helpers.
 */
public class DownloadHelper {
    private static final Logger log = LoggerFactory.getLogger(DownloadHelper.class);

    /**
     * Requests the URL with the headers (the body is not read) and tells from the response whether it serves a video.
     *
     * @return null when the request fails or is refused
     */
    public static UrlInfo parseUrlInfo(String url, Map<String, String> headers) {
        try (HttpResponse response = HttpRequest.get(url).headerMap(headers, true).setFollowRedirects(true).executeAsync()) {
            if (!response.isOk()) {
                log.warn("链接请求失败 {}：{}", response.getStatus(), url);
                return null;
            }
            String contentType = StrUtil.nullToEmpty(response.header("Content-Type")).toLowerCase();
            String path = StrUtil.subBefore(url, "?", false).toLowerCase();
            boolean video = contentType.startsWith("video/") || contentType.contains("mpegurl")
                    || StrUtil.endWithAny(path, ".m3u8", ".flv", ".mp4", ".ts");
            return new UrlInfo().setFileTypeEnum(video ? FileTypeEnum.video : FileTypeEnum.other).setHeaders(headers);
        } catch (Exception e) {
            log.warn("链接请求失败：{}", url, e);
            return null;
        }
    }
}
