/*
 * Shared regular-expression strings for request sniffing: alternatives marking candidate video and
 * audio urls, urls to skip, live-stream urls, and playlist end markers in body text.
 */
package com.obdavex.kedou.gui.browser.model;

public interface BrowserConstants {
    String DEFAULT_BROWSER = "default";
    //嗅探规则
    String videoUrlPattern = "(\\.m3u8)" +
            "|(\\.mp4)" +
            "|(mime_type=video_mp4)" +
            "|(mime_type=audio_mp4)" +
            "|(\\.m4s)" +
            "|(\\.m4a)" +
            "|(\\.mpd)" +
            "|(\\.mp3)" +
            "|(\\.aac)" +
            "|(proxyhttp)" +
            "|(getHttpVideoInfo)" +
            "|(#EXT-X-ENDLIST)" +
            "|(remote_control.php)" +
            "|(videoplayback)" +
            "|(\\/dash)"
            ;

    /**
     * Urls to pass over; the lookahead in \.js(?!on) matches app.js but not data.json, and
     * resolution-tagged names such as 1_720p.m3u8 are skipped too.
     */
    String videoUrlPassPattern = "(\\.jpg)" +
            "|(\\.gif)" +
            "|(\\.png)" +
            "|(\\.tif)" +
            "|(\\.svg)" +
            "|(\\.js(?!on))" +
            "|(\\.css)" +
            "|(\\.webp)" +
            "|(\\.m4s)" +
            "|(\\.ts)" +
            "|(\\d+_\\d{3}p\\.m3u8)" +
            "|(api\\/models\\?)" +
            "|(\\/\\d+_\\d{3}p_.*_\\d+\\.mp4)" +
            "|(\\/\\d+_\\d{3}p_init_\\w+\\.mp4)" +
            "|(\\/library\\/\\d+\\/\\w+\\.mp4)" +
            "|(\\/upload\\/.*\\.mp4)" +
            "|(preview.mp4)" +
            "|(empty\\d*\\.mp4)"
            ;

    String liveVideoUrlPattern = "(\\.m3u8)|(\\.flv)|(\\.rtmp)";

    /**
     * The second alternative is the first spelled backwards, so reversed body text also matches.
     */
    String bodyPattern = "(#EXT\\-X\\-ENDLIST)|(TSILDNE\\-X\\-TXE#)";
}
