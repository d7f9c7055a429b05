/*
 * Serves four stream-copy operations chosen by ToolboxOperateType: the constructor builds only the
 * inputs that type needs, and createTasks branches on the same type. AV_MERGE muxes the first
 * video stream of one file with the first audio stream of another, EXTRACT_AUDIO copies out the
 * first audio stream, TS_MERGE joins ts segments with the concat protocol, and every other type
 * joins same-format files with the concat demuxer. Each branch returns exactly one task, with its
 * output beside the first input.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.file.FileNameUtil;

import com.obdavex.common.enums.ToolboxOperateType;
import com.obdavex.common.utils.FfmpegRunner;
import com.obdavex.common.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 音视频合并、视频片段合并、文件合并、音频提取（不重新编码）
 */
public class ToolBoxOperateDialog extends ToolBaseDialog {

    /**
     * Maps the audio codec name from the probe to a file extension, e.g. aac gives m4a; unlisted
     * codecs fall back to mka.
     */
    private static final Map<String, String> AUDIO_EXTS = Map.of("aac", "m4a", "mp3", "mp3", "opus", "opus", "flac", "flac");

    /**
     * Fixed at construction; each input field stays null unless the constructor branch for this
     * type created it, and createTasks reads only those.
     */
    private final ToolboxOperateType type;
    JTextField videoField;
    JTextField audioField;
    JTextArea filesArea;

    public ToolBoxOperateDialog(String title, ToolboxOperateType type) {
        super(title);
        this.type = type;
        switch (type) {
            case AV_MERGE -> {
                videoField = fileField("视频文件", false);
                audioField = fileField("音频文件", false);
            }
            case EXTRACT_AUDIO -> videoField = fileField("视频文件", false);
            case TS_MERGE -> filesArea = fileListField("视频片段（按顺序）", List.of("ts"));
            default -> filesArea = fileListField("待合并文件（按顺序）", VIDEO_EXTS);
        }
    }

    @Override
    protected List<Task> createTasks() {
        if (type == ToolboxOperateType.AV_MERGE) {
            File video = existingFile(videoField, "视频文件");
            File audio = existingFile(audioField, "音频文件");
            // 0:v:0 and 1:a:0 pick the first video stream of the first input and the first audio
            // stream of the second, copied without re-encoding; progress follows the video's
            // duration.
            return List.of(ffmpegTask(output(video, "merge", "mp4"), () -> FfmpegRunner.duration(video),
                    "-i", video.getPath(), "-i", audio.getPath(), "-map", "0:v:0", "-map", "1:a:0", "-c", "copy"));
        }
        if (type == ToolboxOperateType.EXTRACT_AUDIO) {
            return List.of(extractAudioTask(existingFile(videoField, "视频文件")));
        }
        // Both merge types need at least two existing files.
        List<File> files = existingFiles(filesArea, 2);
        File first = files.get(0);
        if (type == ToolboxOperateType.TS_MERGE) {
            // ts 片段可以首尾相接，用 concat 协议读成一路再封装为 mp4
            String concat = "concat:" + files.stream().map(File::getPath).collect(Collectors.joining("|"));
            return List.of(ffmpegTask(output(first, "merge", "mp4"), () -> totalDuration(files), "-i", concat, "-c", "copy"));
        }
        // The output keeps the first file's extension, e.g. a.flv and b.flv give a_merge.flv.
        return List.of(concatTask(files, output(first, "merge", FileNameUtil.extName(first))));
    }

    private static double totalDuration(List<File> files) {
        // Sum of each file's duration, used as the progress total for a merge.
        return files.stream().mapToDouble(FfmpegRunner::duration).sum();
    }

    /**
     * 按音频编码决定扩展名后原样提取第一路音频
     */
    private static Task extractAudioTask(File video) {
        return progress -> {
            // Probed when the step runs, on the worker; an empty result is taken to mean no audio
            // stream, and the step fails with that message.
            String codec = FfmpegRunner.probe(video, "-select_streams", "a:0", "-show_entries", "stream=codec_name");
            if (codec.isEmpty()) {
                throw new IOException(video.getName() + " 中没有音频");
            }
            // E.g. opus gives clip_audio.opus, and a codec not in the map gives clip_audio.mka.
            File out = output(video, "audio", AUDIO_EXTS.getOrDefault(codec, "mka"));
            return ffmpegTask(out, () -> FfmpegRunner.duration(video), "-i", video.getPath(), "-map", "0:a:0", "-c", "copy")
                    .run(progress);
        };
    }

    /**
     * 同格式文件用 concat 分离器依次拼接，文件清单写在临时目录
     */
    private static Task concatTask(List<File> files, File out) {
        return progress -> {
            // A new list file is created in the project temp folder on each run, and the finally
            // block deletes it whether ffmpeg succeeds or throws.
            Path list = Files.createTempFile(Path.of(FileUtil.getProjectTempDir()), "concat", ".txt");
            try {
                // Each single quote in a path becomes '\'' (close the quote, escaped quote,
                // reopen), as concat list quoting needs: it's.mp4 is written as 'it'\''s.mp4'.
                Files.write(list, files.stream().map(f -> "file '" + f.getPath().replace("'", "'\\''") + "'").toList(),
                        StandardCharsets.UTF_8);
                // -safe 0 lets the list hold absolute paths.
                return ffmpegTask(out, () -> totalDuration(files), "-f", "concat", "-safe", "0", "-i", list.toString(), "-c", "copy")
                        .run(progress);
            } finally {
                Files.deleteIfExists(list);
            }
        };
    }
}
