/*
 * Tool dialog that turns each chosen danmaku XML file into sibling .ass and/or .json files.
 * createTasks checks the input and settings, then returns one task per file. Each task parses the
 * XML and writes the formats enabled in the danmaku settings, returning the files it wrote.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileNameUtil;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.utils.DanmakuConvertUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * 弹幕 xml 转为同名的 .ass 字幕和/或 .json，样式和输出格式取自弹幕设置
 */
public class DanmakuTransTypeOperateDialog extends ToolBaseDialog {

    final JTextArea filesArea;

    public DanmakuTransTypeOperateDialog() {
        super("弹幕xml转ass/json");
        filesArea = fileListField("弹幕文件(xml)", List.of("xml"));
        JButton settingButton = new JButton("弹幕设置");
        settingButton.addActionListener(e -> new DanmakuSettingDialog().setVisible(true));
        addRow("输出", new JLabel("ASS 样式与输出格式在弹幕设置中修改"), settingButton);
    }

    @Override
    protected List<Task> createTasks() {
        List<File> files = existingFiles(filesArea, 1);
        ConfigUtil config = ConfigUtil.getInstance();
        // Fails before any task is built when both formats are off, so no task is queued that
        // would write nothing.
        if (!config.isDanmakuToAss() && !config.isDanmakuToJson()) {
            throw new IllegalArgumentException("请在弹幕设置中至少选择一种输出格式");
        }
        // Format flags and ASS style are read again when each task runs, so settings changed after
        // this point still apply.
        return files.stream().<Task>map(xml -> progress -> {
            List<DanmakuConvertUtil.Danmaku> list = DanmakuConvertUtil.parseXml(xml);
            // The output base keeps the folder and drops the extension, so /rec/a.xml writes
            // /rec/a.ass and /rec/a.json.
            String base = new File(xml.getParentFile(), FileNameUtil.mainName(xml)).getPath();
            List<File> outputs = new ArrayList<>();
            if (config.isDanmakuToAss()) {
                outputs.add(FileUtil.writeUtf8String(DanmakuConvertUtil.toAss(list, config.getDanmakuFontName(),
                        config.getDanmakuFontSize(), config.getDanmakuScrollSecond(), config.getDanmakuOpacity()), base + ".ass"));
            }
            if (config.isDanmakuToJson()) {
                outputs.add(FileUtil.writeUtf8String(DanmakuConvertUtil.toJson(list), base + ".json"));
            }
            // The list of written files is the task's result.
            return outputs;
        }).toList();
    }
}
