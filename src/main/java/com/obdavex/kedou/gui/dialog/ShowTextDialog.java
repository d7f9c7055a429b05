/*
 * Shows a block of text read-only in a monospaced, scrollable area inside a non-modal dialog, so
 * the main window stays usable while it is open.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.kedou.App;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 只读显示一段文本（如媒体文件参数），可选中复制
 */
public class ShowTextDialog extends JDialog {

    final JTextArea textArea;

    public ShowTextDialog(String title, String content) {
        super(App.mainFrame, title, false);
        textArea = new JTextArea(content);
        textArea.setEditable(false);
        // Keeps the current font size and changes only the family to monospaced.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        // Puts the caret at the start so long text opens scrolled to the top.
        textArea.setCaretPosition(0);
        setContentPane(new JScrollPane(textArea));
        ComponentUtil.setESCKey(this);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.5, 0.6);
    }
}
