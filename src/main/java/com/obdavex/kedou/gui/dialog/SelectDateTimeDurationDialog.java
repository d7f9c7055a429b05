/*
 * Shows a modal dialog, owned by the application's main frame, in which the user types a start and
 * an end date-time in the yyyy-MM-dd HH:mm pattern and toggles whether recording stops at the end
 * time. The constructor builds the widgets, prefills both fields from its arguments and attaches a
 * key listener to each field that rewrites a hint label under it. Once the dialog is shown, which
 * blocks while it is modal, the caller reads isSubmit and the getters. Only the submit button sets
 * the submit flag, so closing the window any other way leaves it false.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SelectDateTimeDurationDialog extends JDialog {
    private JTextField tfStartTime;
    private JTextField tfEndTime;
    private JLabel startTimeRealContentLabel;
    private JLabel endTimeRealContentLabel;
    private JButton submitButton;
    private JPanel innerContentPane;
    private JCheckBox endTimeStopRecordCheckBox;
    private JPanel contentPane;

    /**
     * Set to true only by the submit button's listener and never reset, so isSubmit separates a
     * confirmed edit from a dialog closed any other way.
     */
    private boolean submit;

    /**
     * Loaded once when the class initializes, using the locale at the configured language index in
     * LocaleEnum's declaration order; later language changes do not reach it, and an index outside
     * that range makes class initialization fail.
     */
    private static final ResourceBundle res = ResourceBundle.getBundle("client", LocaleEnum.values()[App.config.getLanguageSelected()].getLocale());

    /**
     * One pattern serves both the prefill in the constructor and the keystroke validation, so
     * prefilled text has the same shape the validator expects, for example 2026-03-14 10:30.
     */
    String dateFormat = "yyyy-MM-dd HH:mm";


    public SelectDateTimeDurationDialog(LocalDateTime startTime, LocalDateTime endTime, boolean isEndTimeStopRecord) {
        super(App.mainFrame);
        // Must run first, because it creates every widget field; setContentPane and all the
        // listener wiring below would hit null fields if moved above it.
        $$$setupUI$$$();
        setContentPane(contentPane);
        setModal(true);
        this.setTitle(res.getString("selectDurationTime"));
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.3,0.2);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing the window disposes it without touching submit, so the flag stays false for the
        // caller.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        ComponentUtil.setESCKey(this);

        // 底部添加按钮监听
        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is set before dispose, so it is already true when a blocked modal
                // setVisible call returns to the caller.
                submit = true;
                dispose();
            }
        });

        // Prefills the start field; setText fires no key events, so the hint label stays empty
        // until the user types.
        tfStartTime.setText(LocalDateTimeUtil.format(startTime, dateFormat));
        tfStartTime.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // Runs on every typed key and validates the whole current text. The text is
                // trimmed before parsing but echoed untrimmed, so " 2026-03-14 10:30 " passes and
                // is shown with its spaces.
                String startTime = tfStartTime.getText();
                try {
                    LocalDateTimeUtil.parse(StrUtil.trim(startTime), dateFormat);
                    startTimeRealContentLabel.setText("验证通过：" + startTime);
                } catch (Exception e1) {
                    // Any parse failure shows the expected pattern followed by the current time
                    // formatted in it, as a ready example to copy.
                    startTimeRealContentLabel.setText("正确格式为：yyyy-MM-dd HH:mm，%s".formatted(LocalDateTimeUtil.format(LocalDateTime.now(), dateFormat)));
                }
            }
        });

        // The end field mirrors the start field: the same pattern, the same trimming, and its own
        // hint label.
        tfEndTime.setText(LocalDateTimeUtil.format(endTime, dateFormat));
        tfEndTime.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                String endTime = tfEndTime.getText();
                try {
                    LocalDateTimeUtil.parse(StrUtil.trim(endTime), dateFormat);
                    endTimeRealContentLabel.setText("验证通过：" + endTime);
                } catch (Exception e1) {
                    endTimeRealContentLabel.setText("正确格式为：yyyy-MM-dd HH:mm，%s".formatted(LocalDateTimeUtil.format(LocalDateTime.now(), dateFormat)));
                }
            }
        });

        // Sets only the initial state; the live value is read back through isEndTimeStopRecord.
        endTimeStopRecordCheckBox.setSelected(isEndTimeStopRecord);

    }

    /**
     * Returns the raw field text, neither trimmed nor validated, even while the hint label shows a
     * failure, so callers must parse it themselves with yyyy-MM-dd HH:mm.
     */
    public String getStartDateTime(){
        return tfStartTime.getText();
    }

    public String getEndDateTime(){
        return tfEndTime.getText();
    }

    public boolean isEndTimeStopRecord() {
        return endTimeStopRecordCheckBox.isSelected();
    }

    /**
     * True only after the submit button was pressed; check it before using the getters' values.
     */
    public boolean isSubmit(){
        return submit;
    }

    /**
     * Builds a one-cell content pane whose scroll pane holds a 9-row, 3-column grid. Rows 0 and 1
     * carry the format hint and the example. Rows 2 and 4 hold the start and end fields, and rows
     * 3 and 5 hold their validation labels. Row 6 holds the stop-recording checkbox and row 7 the
     * submit button. Row 8 is a vertically growing spacer that keeps the rows above packed at the
     * top. Column 0 holds captions, and the inputs sit from column 1.
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        JScrollPane scrollPane1 = new JScrollPane();
        contentPane.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        innerContentPane = new JPanel();
        innerContentPane.setLayout(new GridLayoutManager(9, 3, new Insets(0, 0, 0, 0), -1, -1));
        scrollPane1.setViewportView(innerContentPane);
        JLabel label1 = new JLabel();
        label1.setText("开始时间");
        innerContentPane.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        Spacer spacer1 = new Spacer();
        innerContentPane.add(spacer1, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        tfStartTime = new JTextField();
        // Spans columns 1 and 2 with horizontal fill and a preferred width of 150 pixels; the -1
        // height keeps the field's default height.
        innerContentPane.add(tfStartTime,
                new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        JLabel label2 = new JLabel();
        label2.setText("结束时间");
        innerContentPane.add(label2, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tfEndTime = new JTextField();
        innerContentPane.add(tfEndTime,
                new GridConstraints(4, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        startTimeRealContentLabel = new JLabel();
        startTimeRealContentLabel.setText("");
        innerContentPane.add(startTimeRealContentLabel,
                new GridConstraints(3, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        endTimeRealContentLabel = new JLabel();
        endTimeRealContentLabel.setText("");
        innerContentPane.add(endTimeRealContentLabel,
                new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        JLabel label3 = new JLabel();
        label3.setText("时间格式请按照：yyyy-MM-dd HH:mm,按回车会校验");
        innerContentPane.add(label3, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        submitButton = new JButton();
        submitButton.setText("提交");
        innerContentPane.add(submitButton, new GridConstraints(7, 1, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        JLabel label4 = new JLabel();
        label4.setText(" 比如：2026-03-14 10:30精确到分即可");
        innerContentPane.add(label4, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        JLabel label5 = new JLabel();
        label5.setText("结束时停止录制");
        innerContentPane.add(label5, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        endTimeStopRecordCheckBox = new JCheckBox();
        endTimeStopRecordCheckBox.setText("开启");
        innerContentPane.add(endTimeStopRecordCheckBox,
                new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * Returns the outer panel built in setup, the same one installed by setContentPane.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}
