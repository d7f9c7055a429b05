package com.obdavex.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Video/live platforms; the name is the key of a platform's stored cookie.
 */
@Getter
@AllArgsConstructor
public enum VideoHostEnum {
    douyin_live("抖音直播"),
    bilibili_live("B站直播"),
    kuaishou_live("快手直播"),
    huya_live("虎牙直播"),
    douyu("斗鱼直播"),
    xiaohongshu_live("小红书直播"),
    youtube_live("YouTube直播"),
    tiktok_live("TikTok直播"),
    taobao_live("淘宝直播"),
    soop_live("SOOP直播"),
    pandalive("PandaLive直播"),
    huajiao_live("花椒直播"),
    weixin("微信视频号");

    private final String desc;
}
