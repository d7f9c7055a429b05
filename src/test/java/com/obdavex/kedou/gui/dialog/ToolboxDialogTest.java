/*
 * Runs the toolbox dialogs on small media files that ffmpeg generates into a JUnit temp folder,
 * then checks outputs with ffprobe for codecs and durations. makeMedia builds a video-only mp4, an
 * aac m4a, two one-second ts clips with audio, an mkv, a subtitle and a non-media text file, and
 * the tests read them by name through f. Dialogs are filled through their fields and run by run,
 * which waits on the future from start before disposing; validation cases call createTasks
 * directly and expect IllegalArgumentException messages. Outputs appear beside their inputs with
 * suffixes such as _merge, _cut or _sub.
 */
package com.obdavex.kedou.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONUtil;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.enums.ToolboxOperateType;
import com.obdavex.common.utils.FfmpegRunner;
import com.obdavex.common.utils.FfmpegUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 工具箱各对话框在 ffmpeg 生成的小媒体文件上运行（需要安装 ffmpeg）
 */
class ToolboxDialogTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void makeMedia() throws Exception {
        // lavfi test pattern at 160x120 and 25 fps, the video input of every generated file.
        String video = "testsrc=size=160x120:rate=25";
        // v.mp4 gets no audio stream; ffmpegFailureIsLogged depends on that.
        ffmpeg("v.mp4", "-f", "lavfi", "-i", video, "-t", "2", "-c:v", "libx264", "-pix_fmt", "yuv420p");
        ffmpeg("a.m4a", "-f", "lavfi", "-i", "sine=duration=2", "-c:a", "aac");
        for (String ts : List.of("s1.ts", "s2.ts")) {
            ffmpeg(ts, "-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=duration=1", "-t", "1", "-c:v", "libx264",
                    "-pix_fmt", "yuv420p", "-c:a", "aac");
        }
        // No codec options, so ffmpeg uses its defaults for mkv; transcodes converts this file.
        ffmpeg("m.mkv", "-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=duration=2", "-t", "2");
        // One cue from 0 to 1.5 seconds, enough to burn into the 2-second video.
        FileUtil.writeUtf8String("1\n00:00:00,000 --> 00:00:01,500\nHi\n", f("v.srt"));
        FileUtil.writeUtf8String("not a media file\n", f("note.txt"));
    }

    private static void ffmpeg(String out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(args));
        // The output path goes after all options, where ffmpeg expects it.
        cmd.add(f(out).getPath());
        FfmpegRunner.ffmpeg(cmd, 0, p -> { });
    }

    private static File f(String name) {
        return new File(dir, name);
    }

    private static void run(ToolBaseDialog dialog) throws Exception {
        // get() blocks until the dialog's work ends and rethrows its failure, so assertions only
        // see finished files.
        dialog.start().get();
        dialog.dispose();
    }

    private static String codecs(File file) throws Exception {
        // ffprobe prints one codec name per stream on its own line, csv=p=0 drops the section
        // prefix, and newlines become commas, e.g. "h264\naac" gives "h264,aac".
        return FfmpegRunner.exec(List.of(FfmpegUtil.getFfprobePath(), "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", file.getPath()), 10, null).trim().replace('\n', ',');
    }

    private static double streamDuration(File file, String stream) throws Exception {
        // Selects the first stream of the given type ("v" or "a") and reads that stream's own
        // duration, so video and audio of a cut can be checked separately.
        return Double.parseDouble(FfmpegRunner.probe(file, "-select_streams", stream + ":0", "-show_entries", "stream=duration"));
    }

    @Test
    void mergesAndAudioExtraction() throws Exception {
        ToolBoxOperateDialog av = new ToolBoxOperateDialog("音视频合并", ToolboxOperateType.AV_MERGE);
        av.videoField.setText(f("v.mp4").getPath());
        av.audioField.setText(f("a.m4a").getPath());
        run(av);
        // Merging the video-only v.mp4 with a.m4a must yield one h264 and one aac stream.
        assertEquals("h264,aac", codecs(f("v_merge.mp4")));

        ToolBoxOperateDialog ts = new ToolBoxOperateDialog("视频片段合并", ToolboxOperateType.TS_MERGE);
        ts.filesArea.setText(f("s1.ts") + "\n" + f("s2.ts"));
        run(ts);
        // Two 1-second clips joined give about 2 seconds, within 0.15.
        assertEquals(2, FfmpegRunner.duration(f("s1_merge.mp4")), 0.15);

        ToolBoxOperateDialog files = new ToolBoxOperateDialog("文件合并", ToolboxOperateType.FILE_MERGE);
        files.filesArea.setText(f("s1.ts") + "\n" + f("s2.ts"));
        run(files);
        assertEquals(2, FfmpegRunner.duration(f("s1_merge.ts")), 0.15);

        ToolBoxOperateDialog audio = new ToolBoxOperateDialog("音频提取", ToolboxOperateType.EXTRACT_AUDIO);
        audio.videoField.setText(f("s1.ts").getPath());
        run(audio);
        assertEquals("aac", codecs(f("s1_audio.m4a")));
    }

    @Test
    void transcodes() throws Exception {
        for (ToolboxOperateType type : List.of(ToolboxOperateType.VIDEO_TRANSCODE, ToolboxOperateType.VIDEO_TO_H264,
                ToolboxOperateType.VIDEO_TO_H265)) {
            // The type name serves as the dialog title; the log text is passed as the failure
            // message so a failed run shows its log.
            ToolBoxProcessOperateDialog dialog = new ToolBoxProcessOperateDialog(type.name(), type);
            dialog.filesArea.setText(f("m.mkv").getPath());
            run(dialog);
            assertTrue(dialog.logArea.getText().contains("输出文件："), dialog.logArea.getText());
        }
        // The output suffix follows the type: _mp4, _h264 and _hevc.
        assertEquals("h264,aac", codecs(f("m_mp4.mp4")));
        assertEquals("h264,aac", codecs(f("m_h264.mp4")));
        assertEquals("hevc,aac", codecs(f("m_hevc.mp4")));
        assertEquals(2, FfmpegRunner.duration(f("m_hevc.mp4")), 0.1);
    }

    @Test
    void mediaInfoShowsFfprobeTextAndFailsOnNonMedia() throws Exception {
        ShowTextDialog dialog = new ShowTextDialog("v.mp4", FfmpegUtil.extractMediaMetaStr(f("v.mp4").getPath()));
        assertTrue(dialog.textArea.getText().contains("Video: h264"));
        IOException e = assertThrows(IOException.class, () -> FfmpegUtil.extractMediaMetaStr(f("note.txt").getPath()));
        assertTrue(e.getMessage().contains("Invalid data found"), e.getMessage());
    }

    @Test
    void subtitleBurnSingleAndBatch() throws Exception {
        ToolMergeSubtitleAndVideoDialog single = new ToolMergeSubtitleAndVideoDialog();
        single.videoField.setText(f("v.mp4").getPath());
        single.subtitleField.setText(f("v.srt").getPath());
        run(single);
        assertEquals("h264", codecs(f("v_sub.mp4")));

        File batch = f("batch");
        // Videos pair with subtitles by base name: x.mkv with x.srt, the quoted name with its srt,
        // while no-subtitle.mp4 has none and must produce no output.
        FileUtil.copy(f("m.mkv"), new File(batch, "x.mkv"), true);
        FileUtil.copy(f("v.mp4"), new File(batch, "no-subtitle.mp4"), true);
        // 路径里的空格、引号和冒号要按滤镜语法转义
        FileUtil.copy(f("v.srt"), new File(batch, "x.srt"), true);
        FileUtil.copy(f("v.mp4"), new File(batch, "y 'a:b.mp4"), true);
        FileUtil.copy(f("v.srt"), new File(batch, "y 'a:b.srt"), true);
        ToolBatchMergeSubtitleVideoDialog dialog = new ToolBatchMergeSubtitleVideoDialog();
        dialog.dirField.setText(batch.getPath());
        run(dialog);
        // x comes from the mkv, which has audio, so h264 and aac; y comes from v.mp4, so h264
        // alone.
        assertEquals("h264,aac", codecs(new File(batch, "x_sub.mp4")));
        assertEquals("h264", codecs(new File(batch, "y 'a:b_sub.mp4")));
        assertFalse(new File(batch, "no-subtitle_sub.mp4").exists());
    }

    @Test
    void compressAndCut() throws Exception {
        ToolBatchCompressVideoDialog compress = new ToolBatchCompressVideoDialog();
        compress.filesArea.setText(f("v.mp4").getPath());
        run(compress);
        assertTrue(f("v_compress.mp4").length() < f("v.mp4").length());

        // s1.ts is made as a recording is, its only keyframe at the start
        ToolBatchCutVideoDialog cut = new ToolBatchCutVideoDialog();
        cut.filesArea.setText(f("v.mp4") + "\n" + f("s1.ts"));
        // Start as plain seconds and end as hh:mm:ss.fraction are both accepted, giving 0.7 − 0.2
        // = 0.5 seconds.
        cut.startField.setText("0.2");
        cut.endField.setText("00:00:00.7");
        run(cut);
        assertEquals(0.5, FfmpegRunner.duration(f("v_cut.mp4")), 0.1);
        // Both streams of the cut s1.ts are measured, so video and audio must each come out at 0.5
        // seconds.
        assertEquals(0.5, streamDuration(f("s1_cut.mp4"), "v"), 0.1);
        assertEquals(0.5, streamDuration(f("s1_cut.mp4"), "a"), 0.1);
        // With no end time the cut runs to the end of the 1-second clip: 1 − 0.2 = 0.8 seconds.
        cut = new ToolBatchCutVideoDialog();
        cut.filesArea.setText(f("s1.ts").getPath());
        cut.startField.setText("0.2");
        run(cut);
        assertEquals(0.8, streamDuration(f("s1_cut.mp4"), "v"), 0.1);
        assertEquals(0.8, streamDuration(f("s1_cut.mp4"), "a"), 0.1);
    }

    @Test
    void danmakuXmlToAssAndJsonFollowsSettings() throws Exception {
        File xml = f("live.xml");
        // Two danmaku out of time order, 2.5 s first and 1 s second; the expected JSON shows the
        // first four p fields as time, mode, size and color, and its first entry is the 1 s one.
        FileUtil.writeUtf8String("<i><d p=\"2.5,1,25,16777215,0\">第二</d><d p=\"1,5,25,255,0\">一</d></i>", xml);
        ConfigUtil config = ConfigUtil.getInstance();
        // Font size 30 must appear in the ASS style line checked below.
        config.setDanmakuFontSize(30);
        config.setDanmakuToAss(true);
        config.setDanmakuToJson(true);
        DanmakuTransTypeOperateDialog dialog = new DanmakuTransTypeOperateDialog();
        dialog.filesArea.setText(xml.getPath());
        run(dialog);
        String ass = FileUtil.readUtf8String(f("live.ass"));
        assertTrue(ass.contains("Style: Danmaku,Microsoft YaHei,30,"), ass);
        // Splitting on "\nDialogue: " yields one piece more than the number of dialogue lines, so
        // 2 means both danmaku were written.
        assertEquals(2, ass.split("\nDialogue: ").length - 1);
        assertEquals("{\"time\":1,\"mode\":5,\"size\":25,\"color\":255,\"text\":\"一\"}",
                JSONUtil.parseArray(FileUtil.readUtf8String(f("live.json"))).getJSONObject(0).toString());

        config.setDanmakuToAss(false);
        config.setDanmakuToJson(false);
        // With both outputs off there is nothing to produce and createTasks refuses; the flags are
        // restored afterwards because ConfigUtil is shared.
        assertThrows(IllegalArgumentException.class, dialog::createTasks);
        config.setDanmakuToAss(true);
        config.setDanmakuToJson(true);
    }

    @Test
    void missingOrWrongInputIsRefused() {
        ToolBoxOperateDialog av = new ToolBoxOperateDialog("音视频合并", ToolboxOperateType.AV_MERGE);
        // An empty video field is refused first; a path to a missing file is refused with the
        // "文件不存在：" prefix.
        assertEquals("请选择视频文件", assertThrows(IllegalArgumentException.class, av::createTasks).getMessage());
        av.videoField.setText(f("gone.mp4").getPath());
        assertTrue(assertThrows(IllegalArgumentException.class, av::createTasks).getMessage().startsWith("文件不存在："));

        ToolBoxOperateDialog ts = new ToolBoxOperateDialog("视频片段合并", ToolboxOperateType.TS_MERGE);
        ts.filesArea.setText(f("s1.ts").getPath());
        assertEquals("请至少添加2个文件", assertThrows(IllegalArgumentException.class, ts::createTasks).getMessage());

        ToolBatchCutVideoDialog cut = new ToolBatchCutVideoDialog();
        cut.filesArea.setText(f("v.mp4").getPath());
        cut.startField.setText("1");
        // 1 and 00:00:01 are the same instant, so an end equal to the start is refused.
        cut.endField.setText("00:00:01");
        assertEquals("结束时间要晚于开始时间", assertThrows(IllegalArgumentException.class, cut::createTasks).getMessage());

        ToolBatchMergeSubtitleVideoDialog batch = new ToolBatchMergeSubtitleVideoDialog();
        // A freshly made empty folder holds no video-subtitle pairs.
        batch.dirField.setText(FileUtil.mkdir(f("empty")).getPath());
        assertEquals("文件夹中没有同名的视频和字幕文件", assertThrows(IllegalArgumentException.class, batch::createTasks).getMessage());
    }

    @Test
    void ffmpegFailureIsLogged() throws Exception {
        ToolBoxOperateDialog audio = new ToolBoxOperateDialog("音频提取", ToolboxOperateType.EXTRACT_AUDIO);
        audio.videoField.setText(f("v.mp4").getPath());
        // Extraction from the audio-less v.mp4 fails, yet get() returns normally here; the failure
        // is written to logArea instead.
        audio.start().get();
        // An empty task run through invokeAndWait flushes the event queue, so a log append queued
        // there lands before the text is read.
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        assertEquals("失败：v.mp4 中没有音频\n", audio.logArea.getText());
    }
}
