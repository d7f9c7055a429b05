package com.obdavex.common.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CookieFormatUtilTest {

    private static final String BROWSER_COOKIES = """
            [{"name":"SID","value":"abc","domain":".youtube.com","path":"/","expiry":1767225600.5,"secure":true},
             {"name":"PREF","value":"f6=8","domain":"www.youtube.com","path":"/feed","secure":false}]""";

    @Test
    void toHeaderJoinsBrowserCookiesAndNormalizesPlainPairs() {
        assertEquals("SID=abc; PREF=f6=8", CookieFormatUtil.toHeader(BROWSER_COOKIES));
        assertEquals("a=1; b=2", CookieFormatUtil.toHeader(" a=1 ;b=2; "));
    }

    @Test
    void toNetscapeWritesOneLinePerCookieAndKeepsPlainPairs() {
        assertEquals("# Netscape HTTP Cookie File\n"
                        + ".youtube.com\tTRUE\t/\tTRUE\t1767225600\tSID\tabc\n"
                        + "www.youtube.com\tFALSE\t/feed\tFALSE\t0\tPREF\tf6=8\n",
                CookieFormatUtil.toNetscape(BROWSER_COOKIES));
        assertEquals("a=1; b=2", CookieFormatUtil.toNetscape(" a=1; b=2\n"));
    }
}
