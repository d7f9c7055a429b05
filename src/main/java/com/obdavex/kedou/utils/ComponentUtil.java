/*
 * Static helpers that dialogs combine. A two-column form panel is filled by addFormRow, then
 * setFormContent places it above a button bar, binds ESC and Enter, and sizes and centers the
 * dialog. Separate helpers size a component as a share of the screen and ask for typed
 * confirmation.
 */
package com.obdavex.kedou.utils;

import com.obdavex.kedou.App;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * 组件工具
 */
public class ComponentUtil {

    /**
     * 按屏幕比例设置大小并居中
     */
    public static void setPreferSizeAndLocateToCenter(Component component, double widthPercent, double heightPercent) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Sizes are truncated fractions of the screen: on a 1920x1080 screen with 0.5 and 0.6 this
        // gives 960x648, placed at 480,216.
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
        // WHEN_IN_FOCUSED_WINDOW makes ESC work whichever child has focus.
        dialog.getRootPane().registerKeyboardAction(e -> action.run(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * 两列表单：左标签右组件，四周留 12 像素
     */
    public static JPanel createFormPanel() {
        // Zero rows means any number of rows in two columns, so each row must add exactly two
        // components or labels and fields shift out of line.
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 6));
        form.setBorder(new EmptyBorder(12, 12, 12, 12));
        return form;
    }

    /**
     * 表单加一行
     */
    public static void addFormRow(JPanel form, String label, JComponent component) {
        // Callers pass an empty label to put a component alone in the right column.
        form.add(new JLabel(label));
        form.add(component);
    }

    /**
     * 右对齐按钮栏：确定按钮（回车默认）与可选的取消按钮
     */
    private static JPanel createButtonPanel(JDialog dialog, JButton okButton, Runnable onOk, boolean withCancel) {
        okButton.addActionListener(e -> onOk.run());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        if (withCancel) {
            JButton cancelButton = new JButton("取消");
            // Cancel only disposes the dialog; onOk is not run.
            cancelButton.addActionListener(e -> dialog.dispose());
            buttons.add(cancelButton);
        }
        // As the root pane's default button, the OK button fires on Enter.
        dialog.getRootPane().setDefaultButton(okButton);
        return buttons;
    }

    /**
     * 表单在中、按钮栏在下作为对话框内容，ESC 关闭，按内容定大小并居中于主窗口
     */
    public static void setFormContent(JDialog dialog, JComponent form, JButton okButton, Runnable onOk, boolean withCancel) {
        JPanel content = new JPanel(new BorderLayout());
        content.add(form, BorderLayout.CENTER);
        content.add(createButtonPanel(dialog, okButton, onOk, withCancel), BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // ESC disposes the dialog without running onOk, so leaving by ESC discards the form.
        setESCKey(dialog);
        // pack runs after the content is set so the size fits the form, and centering follows so
        // it uses the final size.
        dialog.pack();
        dialog.setLocationRelativeTo(App.mainFrame);
    }

    /**
     * 需要输入指定文字才确认的对话框，输入与 requiredText 一致时返回 true
     */
    public static boolean showConfirmWithTextInput(Component parent, String message, String title, String requiredText,
                                                   String inputHint, String okText, String cancelText) {
        JTextField input = new JTextField(20);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(new JLabel("<html>" + message + "<br>" + inputHint + "</html>"), BorderLayout.NORTH);
        panel.add(input, BorderLayout.CENTER);
        Object[] options = {okText, cancelText};
        // Cancel is the initially selected option, so a stray Enter does not confirm.
        int rsp = JOptionPane.showOptionDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[1]);
        // Index 0 is okText and closing the window gives -1; the trimmed input must also equal
        // requiredText exactly, case included.
        return rsp == 0 && requiredText.equals(input.getText().trim());
    }
}
