/*
 * Shows a side panel of controls for a chart panel passed in at construction, and sends every user
 * action to that chart. Four checkboxes switch chart series 0 to 3 on or off, and a button clears
 * the chart's data. A dashed label takes a file either by click, which opens a chooser, or by
 * drag-and-drop. addFile reads the file as UTF-8 lines and turns each JSON-object line into a
 * DanmakuStatisticItem that is added to the chart. The constructor has to build the components
 * before it attaches any listener.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.IoUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.obdavex.common.model.DanmakuStatisticItem;
import com.obdavex.common.utils.DurationUtil;
import com.obdavex.kedou.gui.component.FileTransferHandler;
import com.obdavex.kedou.utils.OpenDirectoryUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import lombok.SneakyThrows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class DanmakuStatisitcDisplayPanel {
    private JPanel mainPanel;

    private JCheckBox showDanmakuCheckBox;
    private JCheckBox showGiftCheckBox;
    private JCheckBox showLikeCheckBox;
    private JCheckBox showEnterCheckBox;
    private JPanel fileManagerPanel;
    private JLabel dragDropLabel;
    private JButton clearAllDataButton;
    /**
     * Receives every data point, clear request and visibility change from this panel; its
     * reference is given by the caller and never replaced.
     */
    DanmakuChartPanel chartPanel;

    public DanmakuStatisitcDisplayPanel(DanmakuChartPanel chartPanel) {
        // Must run first: all component fields stay null until this builds them, so attaching
        // listeners earlier would throw NullPointerException.
        $$$setupUI$$$();
        this.chartPanel = chartPanel;
        initDragDropLabel();

        //清空所有数据
        clearAllDataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chartPanel.clearData();
            }
        });

        //弹幕可见性
        showDanmakuCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Series indexes follow checkbox order: danmaku 0, gift 1, like 2, enter 3;
                // changing one side alone would toggle the wrong series.
                chartPanel.setDanmakuSeriesVisible(showDanmakuCheckBox.isSelected(), 0);
            }
        });
        //礼物可见性
        showGiftCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chartPanel.setDanmakuSeriesVisible(showGiftCheckBox.isSelected(), 1);
            }
        });
        //点赞可见性
        showLikeCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chartPanel.setDanmakuSeriesVisible(showLikeCheckBox.isSelected(), 2);
            }
        });
        //入场可见性
        showEnterCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chartPanel.setDanmakuSeriesVisible(showEnterCheckBox.isSelected(), 3);
            }
        });


        //默认为勾选
        showDanmakuCheckBox.setSelected(true);
        showGiftCheckBox.setSelected(true);
        showLikeCheckBox.setSelected(true);
        showEnterCheckBox.setSelected(true);
    }

    public JPanel getMainPanel() {
        return this.mainPanel;
    }

    private void initDragDropLabel() {
        dragDropLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dragDropLabel.setBorder(BorderFactory.createDashedBorder(Color.GRAY, 2, 5));
        dragDropLabel.setOpaque(true);
        dragDropLabel.setBackground(new Color(240, 240, 240));
        dragDropLabel.setForeground(Color.GRAY);
        dragDropLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

        dragDropLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // addFile returns at once on null, so a null result from the chooser adds nothing.
                File file = OpenDirectoryUtil.openFile(mainPanel);
                try {
                    addFile(file);
                } catch (FileNotFoundException ex) {
                    // A missing file surfaces as an unchecked exception on the event thread rather
                    // than as a message to the user.
                    throw new RuntimeException(ex);
                }
            }
        });

        dragDropLabel.setTransferHandler(new FileTransferHandler(new Consumer<List<File>>() {
            // Lets addFile's checked FileNotFoundException escape accept, which cannot declare it.
            @SneakyThrows
            @Override
            public void accept(List<File> fileList) {
                // Only the first dropped file is read; any further files in the same drop are
                // ignored.
                if (!fileList.isEmpty()) {
                    File file = fileList.get(0);
                    addFile(file);
                }
            }
        }));
    }

    /**
     * Never clears existing chart data, so points from several loaded files accumulate until the
     * clear button is used.
     */
    public void addFile(File file) throws FileNotFoundException {
        if (file == null) {
            return;
        }
        // Reads the whole file into memory; the FileInputStream constructor throws
        // FileNotFoundException when the path cannot be opened.
        String s = IoUtil.readUtf8(new FileInputStream(file));
        String[] split = s.split("\n");
        for (String str : split) {
            // Lines that do not begin with "{", such as blank lines or lines with leading spaces,
            // are skipped silently.
            if (str.startsWith("{")) {
                JSONObject jsonObject = JSONUtil.parseObj(str);
                // Replaces the raw duration string with DurationUtil's parsed value before
                // binding, so toBean receives the converted form rather than the text.
                jsonObject.put("duration", DurationUtil.parseDuration(jsonObject.getStr("duration")));
                DanmakuStatisticItem item = JSONUtil.toBean(jsonObject, DanmakuStatisticItem.class);
                chartPanel.addDataPoint(item);
            }
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        final JPanel panel1 = new JPanel();
        // Five rows are declared, but only rows 0, 1 and 4 are filled; the spacer in row 4 grows
        // and pushes the two boxes to the top.
        panel1.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1));
        // The whole control column sits on the EAST edge; mainPanel's CENTER is left empty here.
        mainPanel.add(panel1, BorderLayout.EAST);
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        panel2.setBorder(BorderFactory.createTitledBorder(null, "可选显示", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        showDanmakuCheckBox = new JCheckBox();
        showDanmakuCheckBox.setText("显示弹幕");
        panel2.add(showDanmakuCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        showGiftCheckBox = new JCheckBox();
        showGiftCheckBox.setText("显示礼物");
        panel2.add(showGiftCheckBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        showLikeCheckBox = new JCheckBox();
        showLikeCheckBox.setText("显示点赞");
        panel2.add(showLikeCheckBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        showEnterCheckBox = new JCheckBox();
        showEnterCheckBox.setText("显示进入");
        panel2.add(showEnterCheckBox, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        clearAllDataButton = new JButton();
        clearAllDataButton.setText("清除所有数据");
        panel2.add(clearAllDataButton, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        fileManagerPanel = new JPanel();
        fileManagerPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(fileManagerPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        fileManagerPanel.setBorder(BorderFactory.createTitledBorder(null, "文件管理", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        dragDropLabel = new JLabel();
        dragDropLabel.setText("拖拉文件到这里");
        // Fixed size policies keep the label at its preferred size instead of filling the file
        // box.
        fileManagerPanel.add(dragDropLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
