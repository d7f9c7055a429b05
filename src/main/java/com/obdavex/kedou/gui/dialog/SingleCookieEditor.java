/*
 * Builds a panel, not a window, for viewing and editing the stored cookie of one video host, keyed
 * in HostCookieService by the host enum's name and titled with its description. The constructor
 * loads the stored value into a wrapping text area, then attaches a document listener. On every
 * edit the listener re-reads the stored value to decide whether Save is enabled. Save writes the
 * text and disables itself, and Clear deletes the stored cookie and empties the area.
 * getCookiePanel exposes the finished panel for embedding.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.service.HostCookieService;
import com.obdavex.common.enums.VideoHostEnum;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SingleCookieEditor {
    private JTextArea cookieTextArea;
    private JButton saveButton;
    private JButton clearButton;
    private JPanel cookiePanel;

    /**
     * Its name() is the key for every read, save and delete, so each editor touches only its own
     * host's entry.
     */
    VideoHostEnum videoHostEnum;

    /**
     * A static field, so every editor instance, for whichever host, goes through this one service
     * object.
     */
    static HostCookieService hostCookieService = HostCookieService.INSTANCE;

    public SingleCookieEditor(VideoHostEnum videoHostEnum) {
        $$$setupUI$$$();
        this.videoHostEnum = videoHostEnum;
        cookiePanel.setBorder(BorderFactory.createTitledBorder(videoHostEnum.getDesc()));
        String cookie = hostCookieService.getCookie(videoHostEnum.name());
        // Filled before the document listener is attached, so loading does not run
        // updateSaveButtonState; the next line disables Save instead.
        cookieTextArea.setText(cookie);
        saveButton.setEnabled(false);

        // 添加文档监听器，监听文本区域内容变化
        cookieTextArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateSaveButtonState();
            }
        });

        // 添加保存按钮监听
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saves the text exactly as typed. The button then reads as saved and stays
                // disabled until the next unsaved change.
                hostCookieService.save(videoHostEnum.name(), cookieTextArea.getText());
                saveButton.setText("已保存");
                saveButton.setEnabled(false);
            }
        });
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Deletes the stored entry first, then empties the area. If the area had text,
                // emptying it fires removeUpdate, and the empty-text check keeps Save disabled.
                hostCookieService.deleteCookieByHost(videoHostEnum.name());
                cookieTextArea.setText("");
            }
        });

    }

    /**
     * 更新保存按钮状态
     * 如果文本区域内容与存储内容相同或为空，则禁用保存按钮
     */
    private void updateSaveButtonState() {
        // Reads the stored value fresh on every call, so the comparison is against the store, not
        // the text loaded at construction. For example, with a=1 stored, typing a=12 enables Save,
        // and deleting back to a=1 disables it again.
        String currentCookie = cookieTextArea.getText();
        String savedCookie = hostCookieService.getCookie(videoHostEnum.name());
        
        // 如果当前内容不为空且与保存内容不同，则启用保存按钮
        boolean hasUnsavedChanges = currentCookie != null 
            && !currentCookie.isEmpty() 
            && !currentCookie.equals(savedCookie);
            
        // When nothing is unsaved, the caption is left as it is, so 已保存 stays shown after a save
        // until the text differs again. An emptied area can never be saved; removal goes through
        // Clear.
        saveButton.setEnabled(hasUnsavedChanges);
        if (hasUnsavedChanges) {
            saveButton.setText("保存");
        }
    }

    public JPanel getCookiePanel() {
        return cookiePanel;
    }

    /**
     * Two-row, three-column grid: the cookie caption and the scrolling text area on row 0, and the
     * Save and Clear buttons side by side in a nested panel under the text area on row 1.
     */
    private void $$$setupUI$$$() {
        cookiePanel = new JPanel();
        cookiePanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1));
        JLabel label1 = new JLabel();
        label1.setText("cookie");
        cookiePanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        cookiePanel.add(panel1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        saveButton = new JButton();
        saveButton.setText("保存");
        panel1.add(saveButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        clearButton = new JButton();
        clearButton.setText("清除");
        panel1.add(clearButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        JScrollPane scrollPane1 = new JScrollPane();
        // The box size is set on the scroll pane, so the wrapped text area can grow and scroll.
        cookiePanel.add(scrollPane1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(300, 80), new Dimension(400, 100), null, 0, false));
        cookieTextArea = new JTextArea();
        // Zero columns leaves the width to the layout. With line wrap on, long cookie strings wrap
        // instead of scrolling sideways, and five rows set the area's own preferred height.
        cookieTextArea.setColumns(0);
        cookieTextArea.setLineWrap(true);
        cookieTextArea.setRows(5);
        scrollPane1.setViewportView(cookieTextArea);
    }

    public JComponent $$$getRootComponent$$$() {
        return cookiePanel;
    }
    
}
