package com.obdavex.kedou.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import java.awt.BorderLayout;

/**
 * 组件工具
 */
public class ComponentUtil {

    /**
     * 按屏幕比例设置大小并居中
     */
    public static void setPreferSizeAndLocateToCenter(Component component, double widthPercent, double heightPercent) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = (int) (screenSize.width * widthPercent);
        int height = (int) (screenSize.height * heightPercent);
        component.setPreferredSize(new Dimension(width, height));
        component.setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);
    }

    /**
     * ESC 关闭对话框
     */
    public static void setESCKey(JDialog dialog) {
        setESCKey(dialog, dialog::dispose);
    }

    /**
     * ESC 执行指定动作
     */
    public static void setESCKey(JDialog dialog, Runnable action) {
        dialog.getRootPane().registerKeyboardAction(e -> action.run(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * 需要输入指定文字才确认的对话框，输入与 requiredText 一致时返回 true
     */
    public static boolean showConfirmWithTextInput(Component parent, String message, String title, String requiredText,
                                                   String inputHint, String okText, String cancelText) {
        JTextField input = new JTextField(20);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new javax.swing.JLabel("<html>" + message + "<br>" + inputHint + "</html>"), BorderLayout.NORTH);
        panel.add(input, BorderLayout.CENTER);
        Object[] options = {okText, cancelText};
        int rsp = JOptionPane.showOptionDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        return rsp == 0 && requiredText.equals(input.getText().trim());
    }
}
