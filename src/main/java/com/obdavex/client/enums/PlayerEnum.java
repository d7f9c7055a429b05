package com.obdavex.client.enums;

/**
 * 预览播放器：名称即可执行文件名（Windows 下加 .exe），Windows 的播放器路径也可直接指向 exe
 */
public enum PlayerEnum {
    iina, vlc, ffplay, potplayer
}
