/*
 * Re-encodes each listed video to H.264 MP4, one task per file, and writes name_compress.mp4
 * beside each input. The index chosen in the level box picks the CRF from LEVEL_CRF, so LEVELS and
 * LEVEL_CRF must keep the same length and order.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.ArrayUtil;

import com.obdavex.common.utils.FfmpegRunner;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;

/**
 * 按所选压缩程度把视频重新编码为 H.264，输出 视频名_compress.mp4
 */
public class ToolBatchCompressVideoDialog extends ToolBaseDialog {

    static final String[] LEVELS = {"轻度压缩（画质好）", "中度压缩", "高度压缩（体积小）"};
    /**
     * A higher CRF gives a smaller file at lower quality; the default index 1 maps to 30.
     */
    private static final int[] LEVEL_CRF = {26, 30, 34};

    final JTextArea filesArea;
    final JComboBox<String> levelComboBox = new JComboBox<>(LEVELS);

    public ToolBatchCompressVideoDialog() {
        super("批量视频压缩");
        filesArea = fileListField("视频文件", VIDEO_EXTS);
        levelComboBox.setSelectedIndex(1);
        addRow("压缩程度", levelComboBox);
    }

    @Override
    protected List<Task> createTasks() {
        int crf = LEVEL_CRF[levelComboBox.getSelectedIndex()];
        // Progress is measured against each input's full duration.
        return existingFiles(filesArea, 1).stream().map(f -> ffmpegTask(output(f, "compress", "mp4"),
                () -> FfmpegRunner.duration(f), ArrayUtil.append(new String[]{"-i", f.getPath()}, h264Args(crf)))).toList();
    }
}
