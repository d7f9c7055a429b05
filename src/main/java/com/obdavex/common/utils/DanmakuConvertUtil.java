/*
 * Reads danmaku from the d elements of an XML file into records sorted by time, and writes them
 * out as a pretty JSON array or as ASS subtitles for a 1920x1080 frame. toAss lays danmaku out in
 * rows whose height comes from the font size. Scrolling, top and bottom danmaku each keep their
 * own array of the times at which each row frees up, and pickRow hands out rows in list order,
 * which relies on the time order that parseXml gives.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.XmlUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 弹幕 xml（&lt;d p="时间,模式,字号,颜色,…"&gt;内容&lt;/d&gt;）转 ASS 字幕与 JSON
 */
public class DanmakuConvertUtil {

    private static final int WIDTH = 1920;
    private static final int HEIGHT = 1080;

    /**
     * 一条弹幕：出现时间（秒）、模式（1~3 滚动，4 底部，5 顶部）、字号、颜色（RGB）和内容
     */
    public record Danmaku(double time, int mode, int size, int color, String text) {
    }

    /**
     * 读取弹幕 xml，按出现时间排序
     */
    public static List<Danmaku> parseXml(File file) {
        NodeList nodes = XmlUtil.readXML(file).getElementsByTagName("d");
        List<Danmaku> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element d = (Element) nodes.item(i);
            // Only the first four fields of p are read: time, mode, size and colour. Extra fields
            // are ignored, and fewer than four throw; a field that is not a number throws from the
            // parse.
            String[] p = d.getAttribute("p").split(",");
            if (p.length < 4) {
                throw new IllegalArgumentException("弹幕格式错误：p=\"" + d.getAttribute("p") + "\"");
            }
            list.add(new Danmaku(Double.parseDouble(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                    Integer.parseInt(p[3]), d.getTextContent()));
        }
        // List.sort is stable, so danmaku with equal times keep their order in the file.
        list.sort(Comparator.comparingDouble(Danmaku::time));
        return list;
    }

    /**
     * JSON 数组，每条弹幕一项
     */
    public static String toJson(List<Danmaku> list) {
        JSONArray array = new JSONArray();
        for (Danmaku d : list) {
            array.add(new JSONObject().set("time", d.time()).set("mode", d.mode()).set("size", d.size())
                    .set("color", d.color()).set("text", d.text()));
        }
        return array.toStringPretty();
    }

    /**
     * 1920x1080 画面的 ASS 字幕，每条弹幕一行 Dialogue：滚动弹幕从右向左用 scrollSeconds 秒划过，
     * 顶部/底部弹幕居中停留同样时长；opacity 为不透明度百分比
     */
    public static String toAss(List<Danmaku> list, String fontName, int fontSize, int scrollSeconds, int opacity) {
        // ASS alpha is the inverse of opacity: opacity 80 gives round(255*20/100)=51, written as
        // "33", and opacity 100 gives "00", which is fully opaque.
        String alpha = "%02X".formatted(Math.round(255 * (100 - opacity) / 100.0));
        StringBuilder sb = new StringBuilder("""
                [Script Info]
                ScriptType: v4.00+
                PlayResX: %d
                PlayResY: %d
                WrapStyle: 2

                [V4+ Styles]
                Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, \
                Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, \
                MarginV, Encoding
                Style: Danmaku,%s,%d,&H%5$sFFFFFF,&H%5$sFFFFFF,&H%5$s000000,&H%5$s000000,0,0,0,0,100,100,0,0,1,1,0,7,0,0,0,1

                [Events]
                Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text
                """.formatted(WIDTH, HEIGHT, fontName, fontSize, alpha));
        // With font size 36, rows are 40 px and 1080/40 gives 27 rows; Math.max keeps one row when
        // the font is taller than the frame.
        int rowHeight = fontSize + 4;
        int rows = Math.max(1, HEIGHT / rowHeight);
        // Each slot holds the time at which its row frees up; every slot starts at 0, so the
        // earliest danmaku take row 0.
        double[] scrollFree = new double[rows];
        double[] topFree = new double[rows];
        double[] bottomFree = new double[rows];
        for (Danmaku d : list) {
            double start = d.time();
            double end = start + scrollSeconds;
            String pos;
            // Bottom danmaku are anchored at bottom centre: row 0 sits on the bottom edge and
            // later rows stack upward, while top danmaku stack down from the top edge. Both hold
            // their row for the full scrollSeconds.
            if (d.mode() == 4) {
                pos = "\\an2\\pos(%d,%d)".formatted(WIDTH / 2, HEIGHT - pickRow(bottomFree, start, end) * rowHeight);
            } else if (d.mode() == 5) {
                pos = "\\an8\\pos(%d,%d)".formatted(WIDTH / 2, pickRow(topFree, start, end) * rowHeight);
            } else {
                // ASCII code points count as half the font size and others as a full one, so
                // "abc中文" at size 36 is (1.5+2)*36=126 px.
                int width = (int) (d.text().codePoints().mapToDouble(c -> c < 128 ? 0.5 : 1).sum() * fontSize);
                // 一行里前一条弹幕整条进入画面并留出一个字的空隙后，这一行才给下一条
                double rowBusy = start + scrollSeconds * (width + fontSize) / (double) (WIDTH + width);
                int y = pickRow(scrollFree, start, rowBusy) * rowHeight;
                // The style's top-left alignment makes x the left edge, so the text starts just
                // past the right border and ends fully off the left border.
                pos = "\\move(%d,%d,%d,%d)".formatted(WIDTH, y, -width, y);
            }
            int c = d.color() & 0xFFFFFF;
            // ASS colours are in BGR order, so red 0xFF0000 becomes \c&H0000FF&; white gets no tag
            // and keeps the style colour.
            String color = c == 0xFFFFFF ? "" : "\\c&H%02X%02X%02X&".formatted(c & 0xFF, (c >> 8) & 0xFF, c >> 16);
            // Braces become full-width so they cannot open an override block, and line breaks
            // become a space so each Dialogue stays on one line.
            String text = d.text().replace('{', '｛').replace('}', '｝').replaceAll("[\r\n]+", " ");
            sb.append("Dialogue: 0,%s,%s,Danmaku,,0,0,0,,{%s%s}%s\n".formatted(assTime(start), assTime(end), pos, color, text));
        }
        return sb.toString();
    }

    /**
     * 取最早空出的一行（优先第一个已空闲的行），并标记它忙到 busyUntil
     */
    private static int pickRow(double[] freeAt, double start, double busyUntil) {
        // Takes the first row already free at start. Otherwise it takes the row that frees
        // earliest, with the lowest index on ties because the test is strict: for freeAt {5,3,4}
        // and start 2 it picks row 1.
        int row = 0;
        for (int i = 0; i < freeAt.length; i++) {
            if (freeAt[i] <= start) {
                row = i;
                break;
            }
            if (freeAt[i] < freeAt[row]) {
                row = i;
            }
        }
        freeAt[row] = busyUntil;
        return row;
    }

    private static String assTime(double seconds) {
        // Rounds to centiseconds, so 3725.456 s becomes 372546 cs and prints as "1:02:05.46".
        long cs = Math.round(seconds * 100);
        return "%d:%02d:%02d.%02d".formatted(cs / 360000, cs / 6000 % 60, cs / 100 % 60, cs % 100);
    }
}
