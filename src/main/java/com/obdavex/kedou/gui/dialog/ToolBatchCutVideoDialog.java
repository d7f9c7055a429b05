/*
 * Cuts the same time range from each listed video and re-encodes it to H.264 MP4 as name_cut.mp4.
 * createTasks parses the start and the optional end once, rejects an end that is not after the
 * start, then builds one ffmpeg task per file.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.utils.DurationUtil;
import com.obdavex.common.utils.FfmpegRunner;

import java.io.File;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 截取每个视频的同一时间段（结束时间留空则到结尾），重新编码保证时长准确，输出 视频名_cut.mp4
 */
public class ToolBatchCutVideoDialog extends ToolBaseDialog {

    final JTextArea filesArea;
    final JTextField startField = new JTextField("00:00:00");
    final JTextField endField = new JTextField();

    public ToolBatchCutVideoDialog() {
        super("批量视频剪切");
        filesArea = fileListField("视频文件", VIDEO_EXTS);
        addRow("开始时间（时:分:秒）", startField);
        addRow("结束时间（留空到结尾）", endField);
    }

    @Override
    protected List<Task> createTasks() {
        List<File> files = existingFiles(filesArea, 1);
        double start = seconds(startField.getText());
        // A blank end gives null, meaning cut through to the end of each file.
        Double end = StrUtil.isBlank(endField.getText()) ? null : seconds(endField.getText());
        if (end != null && end <= start) {
            throw new IllegalArgumentException("结束时间要晚于开始时间");
        }
        return files.stream().map(f -> {
            // Placed after -i, so ffmpeg seeks precisely while decoding. E.g. a start of 00:01:00
            // and an end of 00:01:30 give -ss 60.0 -t 30.0.
            String[] range = end == null ? new String[]{"-ss", String.valueOf(start)}
                    : new String[]{"-ss", String.valueOf(start), "-t", String.valueOf(end - start)};
            // Progress total is the cut length: end minus start, or the file's duration minus
            // start when there is no end, e.g. a 600 s video from 60 s gives 540.
            return ffmpegTask(output(f, "cut", "mp4"), () -> (end == null ? FfmpegRunner.duration(f) : end) - start,
                    ArrayUtil.append(new String[]{"-i", f.getPath()}, ArrayUtil.append(range, h264Args(23))));
        }).toList();
    }

    private static double seconds(String text) {
        // Seconds with a millisecond fraction, e.g. 1500 ms gives 1.5.
        return DurationUtil.parseDuration(text).toMillis() / 1000.0;
    }
}
