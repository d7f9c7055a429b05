/*
 * Both formatters trim spaces around each pair and drop the empty part after a trailing semicolon
 * or newline. They then join pairs with a semicolon and one space, so " a=1 ;b=2; " becomes "a=1;
 * b=2".
 */
package com.obdavex.common.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 浏览器 Cookie（JSON 数组）的两种格式见 CookieCallbackHttpServerTest；这里是 a=b; c=d 形式的 Cookie
 */
class CookieFormatUtilTest {

    @Test
    void plainPairsAreNormalizedForHeaderAndKeptForNetscape() {
        assertEquals("a=1; b=2", CookieFormatUtil.toHeader(" a=1 ;b=2; "));
        assertEquals("a=1; b=2", CookieFormatUtil.toNetscape(" a=1; b=2\n"));
    }
}
