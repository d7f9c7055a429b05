/*
 * Converts each listed video to MP4 in one of three ways chosen by type: VIDEO_TO_H264 re-encodes
 * with h264Args at CRF 23, VIDEO_TO_H265 re-encodes to HEVC, and every other type copies the video
 * stream and only converts audio to AAC. Outputs are name_h264.mp4, name_hevc.mp4 or name_mp4.mp4
 * beside each input.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.ArrayUtil;

import com.obdavex.common.enums.ToolboxOperateType;
import com.obdavex.common.utils.FfmpegRunner;

import java.util.List;

import javax.swing.JTextArea;

/**
 * 视频转 MP4（视频流不变）、转 H.264、转 HEVC，可一次处理多个文件
 */
public class ToolBoxProcessOperateDialog extends ToolBaseDialog {

    private final ToolboxOperateType type;
    final JTextArea filesArea;

    public ToolBoxProcessOperateDialog(String title, ToolboxOperateType type) {
        super(title);
        this.type = type;
        filesArea = fileListField("视频文件", VIDEO_EXTS);
    }

    @Override
    protected List<Task> createTasks() {
        String suffix = switch (type) {
            case VIDEO_TO_H264 -> "h264";
            case VIDEO_TO_H265 -> "hevc";
            default -> "mp4";
        };
        String[] codecArgs = switch (type) {
            case VIDEO_TO_H264 -> h264Args(23);
            // -tag:v hvc1 writes the hvc1 codec tag into the MP4 instead of the default tag.
            case VIDEO_TO_H265 -> new String[]{"-c:v", "libx265", "-preset", "fast", "-crf", "28", "-pix_fmt", "yuv420p",
                    "-tag:v", "hvc1", "-c:a", "aac", "-movflags", "+faststart"};
            // The video stream is copied unchanged, so only the container and the audio codec
            // change.
            default -> new String[]{"-c:v", "copy", "-c:a", "aac", "-movflags", "+faststart"};
        };
        return existingFiles(filesArea, 1).stream().map(f -> ffmpegTask(output(f, suffix, "mp4"),
                () -> FfmpegRunner.duration(f), ArrayUtil.append(new String[]{"-i", f.getPath()}, codecArgs))).toList();
    }
}
