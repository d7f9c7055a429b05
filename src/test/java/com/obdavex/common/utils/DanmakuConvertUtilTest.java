/*
 * Checks XML danmaku parsing and ASS subtitle output. The parse helper wraps d elements in a root
 * element, writes d.xml into the temp dir and returns parseXml's list. In the p attribute the
 * first four fields are read as time, mode, size and colour, and a p with fewer fields is
 * rejected. The traced output shows end times at start plus 8 seconds, matching the 8 passed to
 * toAss, and dialogue lines sorted by start time.
 */
package com.obdavex.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DanmakuConvertUtilTest {

    @TempDir
    File dir;

    /**
     * Every call overwrites the same d.xml, so each test sees only its own body.
     */
    private List<DanmakuConvertUtil.Danmaku> parse(String body) {
        File xml = new File(dir, "d.xml");
        FileUtil.writeUtf8String("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i>" + body + "</i>", xml);
        return DanmakuConvertUtil.parseXml(xml);
    }

    @Test
    void assHasOneDialoguePerDanmakuWithModeColourAndStyle() {
        // 16711680 is 0xFF0000. It shows up below as a colour override, while 16777215 (0xFFFFFF)
        // entries carry no override. Mode 1 scrolls, 5 pins to the top and 4 to the bottom.
        List<DanmakuConvertUtil.Danmaku> list = parse("<d p=\"3,1,25,16711680,0\">a &amp; {b}</d>"
                + "<d p=\"1,1,25,16777215,0\">滚动一</d><d p=\"1.5,1,25,16777215,0\">滚动二</d>"
                + "<d p=\"2,5,25,16777215,0\">顶</d><d p=\"2,4,25,16777215,0\">底</d>");
        String ass = DanmakuConvertUtil.toAss(list, "Noto Sans", 50, 8, 60);
        assertTrue(ass.contains("\nStyle: Danmaku,Noto Sans,50,&H66FFFFFF,"), ass);
        // The text is cut from the first Dialogue line to the end, so five lines means one per
        // danmaku and nothing else.
        String[] lines = ass.substring(ass.indexOf("\nDialogue: ") + 1).split("\n");
        assertEquals(5, lines.length);
        assertEquals("Dialogue: 0,0:00:01.00,0:00:09.00,Danmaku,,0,0,0,,{\\move(1920,0,-150,0)}滚动一", lines[0]);
        // 前一条还没整条进入画面，下一条滚动弹幕换到下一行
        assertEquals("Dialogue: 0,0:00:01.50,0:00:09.50,Danmaku,,0,0,0,,{\\move(1920,54,-150,54)}滚动二", lines[1]);
        // Top and bottom entries are centred at x 960. Alignment 8 anchors the top one at y 0, and
        // alignment 2 anchors the bottom one at y 1080.
        assertEquals("Dialogue: 0,0:00:02.00,0:00:10.00,Danmaku,,0,0,0,,{\\an8\\pos(960,0)}顶", lines[2]);
        assertEquals("Dialogue: 0,0:00:02.00,0:00:10.00,Danmaku,,0,0,0,,{\\an2\\pos(960,1080)}底", lines[3]);
        // The RGB colour FF0000 is written in ASS's BGR order as &H0000FF&. &amp; is decoded, and
        // braces become full-width so they are not read as ASS override blocks.
        assertEquals("Dialogue: 0,0:00:03.00,0:00:11.00,Danmaku,,0,0,0,,{\\move(1920,0,-175,0)\\c&H0000FF&}a & ｛b｝", lines[4]);
    }

    @Test
    void danmakuWithoutTimeModeSizeColourIsRejected() {
        // A p with only time and mode makes parseXml throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> parse("<d p=\"1,1\">x</d>"));
    }
}
