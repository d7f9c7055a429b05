/*
 * Burns one chosen subtitle file into one video by re-encoding through ffmpeg's subtitles filter;
 * burnTask is static so the batch dialog builds the same step for each pair.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.ArrayUtil;

import com.obdavex.common.utils.FfmpegRunner;

import java.io.File;
import java.util.List;

import javax.swing.JTextField;

/**
 * 把 ASS/SRT 字幕烧录进视频
 */
public class ToolMergeSubtitleAndVideoDialog extends ToolBaseDialog {

    final JTextField videoField;
    final JTextField subtitleField;

    public ToolMergeSubtitleAndVideoDialog() {
        super("字幕视频合并");
        videoField = fileField("视频文件", false);
        subtitleField = fileField("字幕文件(ass/srt)", false);
    }

    @Override
    protected List<Task> createTasks() {
        return List.of(burnTask(existingFile(videoField, "视频文件"), existingFile(subtitleField, "字幕文件")));
    }

    /**
     * 烧录字幕的步骤，输出 视频名_sub.mp4；字幕路径先按滤镜选项、再按滤镜图的规则转义
     */
    static Task burnTask(File video, File subtitle) {
        // Backslashes become slashes, then two escaping passes run. E.g. C:\v\a'b.ass becomes
        // C:/v/a'b.ass, then C\:/v/a\'b.ass after the option pass, then C\\:/v/a\\\'b.ass after
        // the filter-graph pass.
        String path = subtitle.getAbsolutePath().replace('\\', '/').replaceAll("([':])", "\\\\$1")
                .replaceAll("([\\\\'\\[\\],;])", "\\\\$1");
        // Output is name_sub.mp4 beside the video, with progress measured against the video's
        // duration.
        return ffmpegTask(output(video, "sub", "mp4"), () -> FfmpegRunner.duration(video),
                ArrayUtil.append(new String[]{"-i", video.getPath(), "-vf", "subtitles=" + path}, h264Args(23)));
    }
}
