/*
 * Lists the selectable interface languages, each with its Java Locale and a name shown to the
 * user.
 */
package com.obdavex.client.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Locale;

/**
 * 界面语言，配置中按下标保存，顺序不可变
 */
@Getter
@AllArgsConstructor
public enum LocaleEnum {
    zh_CN(Locale.SIMPLIFIED_CHINESE, "简体中文");

    private final Locale locale;
    private final String desc;
}
