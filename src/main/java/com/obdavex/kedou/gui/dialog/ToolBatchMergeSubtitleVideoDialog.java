/*
 * Burns subtitles into every video in one folder that has a same-named subtitle file beside it,
 * using ToolMergeSubtitleAndVideoDialog.burnTask for each pair.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.file.FileNameUtil;

import java.io.File;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JTextField;

/**
 * 文件夹中同名的视频与字幕（ass 优先，其次 srt）逐对烧录
 */
public class ToolBatchMergeSubtitleVideoDialog extends ToolBaseDialog {

    final JTextField dirField;

    public ToolBatchMergeSubtitleVideoDialog() {
        super("批量字幕视频合并");
        dirField = fileField("文件夹", true);
    }

    @Override
    protected List<Task> createTasks() {
        File dir = existingFile(dirField, "文件夹");
        // For each video, name.ass is checked before name.srt, and limit(1) keeps the first that
        // exists, so ass wins; a video with neither gives no task. E.g. clip.mp4 with only
        // clip.srt burns the srt.
        List<Task> tasks = listFiles(dir, VIDEO_EXTS).stream().flatMap(video -> Stream.of("ass", "srt")
                .map(ext -> new File(dir, FileNameUtil.mainName(video) + "." + ext)).filter(File::isFile).limit(1)
                .map(subtitle -> ToolMergeSubtitleAndVideoDialog.burnTask(video, subtitle))).toList();
        // An empty list fails with a message instead of starting a run that does nothing.
        if (tasks.isEmpty()) {
            throw new IllegalArgumentException("文件夹中没有同名的视频和字幕文件");
        }
        return tasks;
    }
}
