/*
 * Checks isValidPath on Unix and Windows style paths. Segments made of Chinese characters,
 * letters, digits and underscores pass, while a space, a leading dot, a hyphen or a blank path
 * fail.
 */
package com.obdavex.common.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MyPathUtilTest {

    @Test
    void segmentsAllowOnlyChineseLettersDigitsUnderscore() {
        assertTrue(MyPathUtil.isValidPath("/home/user/录播_01"));
        assertTrue(MyPathUtil.isValidPath("D:\\录播\\video2"));
        assertFalse(MyPathUtil.isValidPath("/home/user/my videos"));
        assertFalse(MyPathUtil.isValidPath("/home/user/.OneRecord"));
        assertFalse(MyPathUtil.isValidPath("D:\\a-b"));
        assertFalse(MyPathUtil.isValidPath(" "));
    }
}
