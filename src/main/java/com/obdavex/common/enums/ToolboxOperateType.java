package com.obdavex.common.enums;

/**
 * 工具箱操作类型
 */
public enum ToolboxOperateType {
    /** 音视频合并 */
    AV_MERGE,
    /** 视频片段（ts）合并 */
    TS_MERGE,
    /** 同格式文件拼接 */
    FILE_MERGE,
    /** 音频提取 */
    EXTRACT_AUDIO,
    /** 视频转 MP4 */
    VIDEO_TRANSCODE,
    /** 视频转 H.264 */
    VIDEO_TO_H264,
    /** 视频转 HEVC */
    VIDEO_TO_H265
}
