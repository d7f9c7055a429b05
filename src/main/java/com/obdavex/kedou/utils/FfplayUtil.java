/*
 * Builds an ffplay shell command line for a video's selected item. The ffplay path is derived from
 * the configured ffmpeg path and the item's URL is normalised. Only URLs starting with http get
 * request headers: User-Agent goes to -user_agent, the rest are joined into one -headers argument,
 * and header values and the URL are single-quoted through shellQuote.
 */
package com.obdavex.kedou.utils;

import cn.hutool.core.util.StrUtil;

import com.obdavex.common.enums.FileTypeEnum;
import com.obdavex.common.model.UrlInfo;
import com.obdavex.common.model.VideoInfo;
import com.obdavex.common.model.VideoInfoItem;
import com.obdavex.common.utils.FfmpegUtil;
import com.obdavex.common.utils.MyUrlUtil;
import com.obdavex.downloader.donwloader.DownloadHelper;

import java.util.Map;
import java.util.StringJoiner;

public class FfplayUtil {
    public static String genFfplayCmd(VideoInfo videoInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        // Swaps a trailing ffmpeg or ffmpeg.exe for ffplay and keeps the extension, so
        // /opt/bin/ffmpeg.exe becomes /opt/bin/ffplay.exe; a path not ending that way is left
        // unchanged.
        String ffplayPath = FfmpegUtil.getFfmpegPath().replaceFirst("ffmpeg(\\.exe)?$", "ffplay$1");
        VideoInfoItem videoInfoItem = videoInfo.getSelectedVideoInfoItem();
        String url = videoInfoItem.getBaseUrl();
        url = MyUrlUtil.processUrlRelativePath(url);
        Map<String, String> headers = videoInfo.getDownloadConfig().getHeaders();
        stringBuilder.append(ffplayPath);
        stringBuilder.append(" ");
        // Matches both http and https; any other URL gets no header options at all.
        if (url.startsWith("http")) {
            if (!headers.isEmpty()) {
                // 有些需要验证的下载链接需要对应请求头才能正常下载
                if (!videoInfoItem.isPassTest()) {
                    // Only for items that have not passed the test; if parsing yields null or a
                    // non-video type, the original headers are kept.
                    UrlInfo urlInfo = DownloadHelper.parseUrlInfo(url, headers);
                    if (urlInfo != null && FileTypeEnum.video.equals(urlInfo.getFileTypeEnum())) {
                        // 使用重新解析得到的请求头
                        headers = urlInfo.getHeaders();
                    }
                }
                // Entries are single-quoted for the shell and joined with the bash ANSI-C quoted
                // CRLF. For example, Referer a and Cookie b become 'Referer: a'$'\r\n''Cookie: b'.
                StringJoiner stringJoiner = new StringJoiner("$'\\r\\n'");
                headers.forEach((k, v) -> {
                    if (StrUtil.isBlank(v)) {
                        return;
                    }
                    // The match is case-sensitive, so a key spelled user-agent goes into -headers
                    // instead.
                    if (k.equals("User-Agent")) {
                        stringBuilder.append("-user_agent %s ".formatted(shellQuote(v)));
                    } else {
                        stringJoiner.add(shellQuote(k + ": " + v));
                    }
                });
                String headersStr = stringJoiner.toString();
                // When every non-User-Agent value is blank the joiner is empty and no -headers
                // option is added.
                if (StrUtil.isNotBlank(headersStr)) {
                    stringBuilder.append(String.format(" -headers %s", headersStr));
                }
            }
        }
        stringBuilder.append(" ").append(shellQuote(url));
        return stringBuilder.toString();
    }

    /** Single-quotes a value for the shell, so quotes, $ and ` in it stay literal. */
    private static String shellQuote(String value) {
        // Each embedded quote closes, escapes and reopens the quoting, so it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
