/*
 * Modal dialog that edits the cookie callback HTTP service settings kept in the shared ConfigUtil
 * instance. It loads the saved values into the form and keeps two read-only previews, the full
 * callback URL and the eagle-ege snippet, in step with the unsaved field text. Saving, closing the
 * window and pressing ESC all go through onSave. onSave validates the input, writes every field
 * back into ConfigUtil, persists it, restarts the callback server singleton and closes the dialog.
 * The restart button runs the same steps but keeps the dialog open and reports whether the server
 * came up.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.ScrollUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.callback.CookieCallbackConfigHelper;
import com.obdavex.kedou.callback.CookieCallbackHttpServer;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Cookie 回调服务配置弹窗
 */
public class CookieCallbackSettingDialog extends JDialog {
    /**
     * Shared config singleton: loadConfig reads from it, saveConfig writes into it, and only
     * configUtil.save() persists the values.
     */
    private final ConfigUtil configUtil = ConfigUtil.getInstance();

    private final JCheckBox enabledCheckBox = new JCheckBox("启用本地回调 HTTP 服务");
    private final JTextField portField = new JTextField(8);
    private final JTextField pathField = new JTextField(28);
    private final JTextField publicHostField = new JTextField(18);
    private final JLabel callbackUrlLabel = new JLabel(" ");
    private final JTextField usernameField = new JTextField(18);
    private final JPasswordField passwordField = new JPasswordField(18);
    private final JTextField secretField = new JTextField(24);
    private final JTextArea headersArea = new JTextArea(8, 40);
    private final JTextArea eagleConfigArea = new JTextArea(6, 40);
    private final JLabel serverStatusLabel = new JLabel(" ");

    public CookieCallbackSettingDialog() {
        super(App.mainFrame, "Cookie 回调设置", true);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.62, 0.72);
        // Closing is routed through onSave, so a failed validation leaves the dialog open with a
        // message instead of closing it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onSave();
            }
        });
        // ESC also saves rather than discards; the dialog has no cancel path.
        ComponentUtil.setESCKey(this, this::onSave);
        loadConfig();
        buildLayout();
        refreshDerivedInfo();
        // Listeners are attached last, so the setText calls in loadConfig do not each trigger a
        // refresh.
        bindEvents();
    }

    private void buildLayout() {
        JPanel contentPane = new JPanel(new BorderLayout(8, 8));
        contentPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JPanel formPanel = new JPanel(new GridBagLayout());
        // Template for the label column: right-aligned in column 0. addRow clones it per row, so
        // this object keeps gridy 0.
        GridBagConstraints label = new GridBagConstraints();
        label.gridx = 0;
        label.gridy = 0;
        label.anchor = GridBagConstraints.EAST;
        label.insets = new Insets(6, 4, 6, 8);

        // Template for the field column: column 1, stretched horizontally, and weightx 1 gives it
        // all extra width.
        GridBagConstraints field = new GridBagConstraints();
        field.gridx = 1;
        field.gridy = 0;
        field.fill = GridBagConstraints.HORIZONTAL;
        field.weightx = 1.0;
        field.insets = new Insets(6, 0, 6, 4);

        int row = 0;
        // A null right-hand component makes the checkbox span both columns.
        addRow(formPanel, label, field, row++, enabledCheckBox, null);
        addRow(formPanel, label, field, row++, new JLabel("监听端口"), portField);
        addRow(formPanel, label, field, row++, new JLabel("回调路径"), pathField);
        addRow(formPanel, label, field, row++, new JLabel("对外主机"), publicHostField);
        addRow(formPanel, label, field, row++, new JLabel("完整回调地址"), callbackUrlLabel);
        addRow(formPanel, label, field, row++, new JLabel("鉴权账号"), usernameField);
        addRow(formPanel, label, field, row++, new JLabel("鉴权密码"), passwordField);
        addRow(formPanel, label, field, row++, new JLabel("回调密钥"), secretField);
        addRow(formPanel, label, field, row++, new JLabel("自定义 Header"), createHeadersPanel());
        addRow(formPanel, label, field, row++, new JLabel("eagle-ege 配置"), createEagleConfigPanel());
        // The last row uses row without incrementing it, because no row follows.
        addRow(formPanel, label, field, row, new JLabel("服务状态"), serverStatusLabel);
        JScrollPane scrollPane = new JScrollPane(formPanel);
        ScrollUtil.smoothPane(scrollPane);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton copyConfigButton = new JButton("复制 eagle-ege 配置");
        JButton restartButton = new JButton("重启服务");
        JButton saveButton = new JButton("保存");
        copyConfigButton.addActionListener(e -> copyEagleConfig());
        restartButton.addActionListener(e -> restartServer());
        saveButton.addActionListener(e -> onSave());
        buttonPanel.add(copyConfigButton);
        buttonPanel.add(restartButton);
        buttonPanel.add(saveButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);
    }

    private JComponent createHeadersPanel() {
        headersArea.setLineWrap(true);
        headersArea.setWrapStyleWord(true);
        headersArea.setToolTipText("可选。JSON 对象，例如：{\"X-Custom-Token\":\"abc123\"}");
        JLabel hint = new JLabel("<html>鉴权为可选项，留空则不校验。<br/>填写账号密码、回调密钥或自定义 Header 后才会启用对应校验。</html>");
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.add(new JScrollPane(headersArea), BorderLayout.CENTER);
        panel.add(hint, BorderLayout.SOUTH);
        return panel;
    }

    private JComponent createEagleConfigPanel() {
        // Read-only because refreshDerivedInfo regenerates it from the fields after every edit,
        // which would overwrite anything typed here.
        eagleConfigArea.setEditable(false);
        eagleConfigArea.setLineWrap(true);
        eagleConfigArea.setWrapStyleWord(true);
        eagleConfigArea.setBackground(UIManager.getColor("TextField.inactiveBackground"));
        return new JScrollPane(eagleConfigArea);
    }

    /**
     * Places left in column 0 and right in column 1 on the given row. When right is null, left
     * instead gets the field constraints widened to gridwidth 2 from column 0, so it fills the
     * whole row.
     */
    private void addRow(JPanel panel, GridBagConstraints labelConstraints, GridBagConstraints fieldConstraints,
                        int row, JComponent left, JComponent right) {
        GridBagConstraints lc = (GridBagConstraints) labelConstraints.clone();
        lc.gridy = row;
        if (right == null) {
            GridBagConstraints fc = (GridBagConstraints) fieldConstraints.clone();
            fc.gridy = row;
            fc.gridwidth = 2;
            fc.gridx = 0;
            panel.add(left, fc);
            return;
        }
        GridBagConstraints fc = (GridBagConstraints) fieldConstraints.clone();
        fc.gridy = row;
        panel.add(left, lc);
        panel.add(right, fc);
    }

    private void bindEvents() {
        Runnable refresh = this::refreshDerivedInfo;
        // The checkbox has no document, so it refreshes through an action listener. Its state is
        // not part of the preview Settings.
        enabledCheckBox.addActionListener(e -> refresh.run());
        portField.getDocument().addDocumentListener(simpleDocumentListener(refresh));
        pathField.getDocument().addDocumentListener(simpleDocumentListener(refresh));
        publicHostField.getDocument().addDocumentListener(simpleDocumentListener(refresh));
        usernameField.getDocument().addDocumentListener(simpleDocumentListener(refresh));
        passwordField.getDocument().addDocumentListener(simpleDocumentListener(refresh));
        secretField.getDocument().addDocumentListener(simpleDocumentListener(refresh));
        // eagleConfigArea is deliberately not listened to: it is the output of the refresh, not an
        // input.
        headersArea.getDocument().addDocumentListener(simpleDocumentListener(refresh));
    }

    /**
     * Adapts a Runnable to DocumentListener by running it for inserts, removals and attribute
     * changes alike.
     */
    private javax.swing.event.DocumentListener simpleDocumentListener(Runnable runnable) {
        return new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) { runnable.run(); }
            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) { runnable.run(); }
            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) { runnable.run(); }
        };
    }

    private void loadConfig() {
        enabledCheckBox.setSelected(configUtil.isCookieCallbackHttpEnabled());
        portField.setText(String.valueOf(configUtil.getCookieCallbackHttpPort()));
        pathField.setText(configUtil.getCookieCallbackPath());
        publicHostField.setText(configUtil.getCookieCallbackPublicHost());
        usernameField.setText(configUtil.getCookieCallbackUsername());
        passwordField.setText(configUtil.getCookieCallbackPassword());
        secretField.setText(configUtil.getCookieCallbackSecret());
        // Saved headers are pretty-printed for editing. Text that does not parse is shown as
        // stored.
        headersArea.setText(formatHeadersForDisplay(configUtil.getCookieCallbackHeaders()));
    }

    /**
     * This never throws, so it can run on every keystroke. An unparsable or out-of-range port
     * falls back to the saved port, and header text that is not yet a JSON object is left out of
     * the preview.
     */
    private CookieCallbackConfigHelper.Settings buildPreviewSettings() {
        int port;
        try {
            port = parsePort();
        } catch (NumberFormatException e) {
            port = configUtil.getCookieCallbackHttpPort();
        }
        String headers;
        try {
            headers = normalizeHeadersJson(headersArea.getText());
        } catch (Exception e) {
            // JSONUtil.parse failures and the non-object IllegalArgumentException both land here,
            // so text that is half typed just drops out of the preview.
            headers = "";
        }
        // Unlike saveConfig, the path is only trimmed here, not passed through normalizePath. The
        // password is taken untrimmed while the other text fields are trimmed, matching how
        // saveConfig stores them.
        return new CookieCallbackConfigHelper.Settings(
                port,
                pathField.getText().trim(),
                publicHostField.getText().trim(),
                usernameField.getText().trim(),
                new String(passwordField.getPassword()),
                secretField.getText().trim(),
                headers
        );
    }

    /**
     * The URL label and snippet come from the unsaved preview. The status line instead builds its
     * URL from the saved ConfigUtil values, so it changes only after a save.
     */
    private void refreshDerivedInfo() {
        CookieCallbackConfigHelper.Settings preview = buildPreviewSettings();
        callbackUrlLabel.setText(CookieCallbackConfigHelper.buildCallbackUrl(preview));
        eagleConfigArea.setText(CookieCallbackConfigHelper.buildEagleEgeConfigSnippet(preview));
        if (CookieCallbackHttpServer.getINSTANCE().isRunning()) {
            serverStatusLabel.setText("运行中：" + CookieCallbackConfigHelper.buildCallbackUrl(configUtil));
        } else {
            serverStatusLabel.setText("未运行");
        }
    }

    /**
     * Order matters: validation must pass before saveConfig, because parsePort and
     * normalizeHeadersJson throw on bad input. The values are written into ConfigUtil and
     * persisted before the server restart, and the status label is refreshed before the dialog is
     * disposed.
     */
    private void onSave() {
        if (!validateInput()) {
            return;
        }
        saveConfig();
        configUtil.save();
        CookieCallbackHttpServer.getINSTANCE().restart();
        refreshDerivedInfo();
        dispose();
    }

    /**
     * Same save-persist-restart sequence as onSave, but the dialog stays open. The message is
     * chosen from isRunning after the restart, so a disabled service or a failed bind reports "not
     * started".
     */
    private void restartServer() {
        if (!validateInput()) {
            return;
        }
        saveConfig();
        configUtil.save();
        CookieCallbackHttpServer.getINSTANCE().restart();
        refreshDerivedInfo();
        JOptionPane.showMessageDialog(this,
                CookieCallbackHttpServer.getINSTANCE().isRunning()
                        ? "回调服务已重启"
                        : "回调服务未启动，请检查是否启用或端口是否被占用");
    }

    /**
     * Precondition: validateInput returned true; otherwise parsePort or normalizeHeadersJson
     * throws mid-way after some setters have already run. Blank headers are stored as an empty
     * string, and non-blank ones as pretty-printed JSON.
     */
    private void saveConfig() {
        configUtil.setCookieCallbackHttpEnabled(enabledCheckBox.isSelected());
        configUtil.setCookieCallbackHttpPort(parsePort());
        configUtil.setCookieCallbackPath(CookieCallbackConfigHelper.normalizePath(pathField.getText()));
        configUtil.setCookieCallbackPublicHost(publicHostField.getText().trim());
        configUtil.setCookieCallbackUsername(usernameField.getText().trim());
        configUtil.setCookieCallbackPassword(new String(passwordField.getPassword()));
        configUtil.setCookieCallbackSecret(secretField.getText().trim());
        configUtil.setCookieCallbackHeaders(normalizeHeadersJson(headersArea.getText()));
    }

    /**
     * Checks the port first and stops at the first problem, so only one message is shown. Blank
     * headers are accepted. Text such as [1,2] parses as a JSON array and is rejected because it
     * is not an object.
     */
    private boolean validateInput() {
        try {
            parsePort();
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "端口必须是 1-65535 之间的数字");
            return false;
        }
        String headers = headersArea.getText().trim();
        if (StrUtil.isNotBlank(headers)) {
            try {
                normalizeHeadersJson(headers);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Header 必须是合法 JSON 对象，例如 {\"X-Token\":\"abc\"}");
                return false;
            }
        }
        return true;
    }

    /**
     * For example, " 8080 " is trimmed and returns 8080, while "0", "70000" and "abc" all throw.
     * Range errors are raised as NumberFormatException, so callers need only one catch.
     */
    private int parsePort() {
        int port = Integer.parseInt(portField.getText().trim());
        if (port < 1 || port > 65535) {
            throw new NumberFormatException("invalid port");
        }
        return port;
    }

    /**
     * Returns an empty string for blank input. Otherwise it parses the trimmed text and returns it
     * pretty-printed only if it is a JSON object. Parse errors from JSONUtil propagate to the
     * caller unchanged.
     */
    private String normalizeHeadersJson(String headers) {
        if (StrUtil.isBlank(headers)) {
            return "";
        }
        Object json = JSONUtil.parse(headers.trim());
        if (!(json instanceof JSONObject)) {
            throw new IllegalArgumentException("headers must be json object");
        }
        return JSONUtil.toJsonPrettyStr(json);
    }

    /**
     * Lenient counterpart for display: it accepts any JSON value, and if parsing fails it returns
     * the raw text, so the stored value can still be seen and corrected.
     */
    private String formatHeadersForDisplay(String headers) {
        if (StrUtil.isBlank(headers)) {
            return "";
        }
        try {
            return JSONUtil.toJsonPrettyStr(JSONUtil.parse(headers));
        } catch (Exception e) {
            return headers;
        }
    }

    private void copyEagleConfig() {
        // Validating first keeps the copied snippet from using the fallback port or leaving out
        // headers that are not valid. The config is copied without being saved.
        if (!validateInput()) {
            return;
        }
        // The snippet is built from the current field values, not from what ConfigUtil holds.
        String text = CookieCallbackConfigHelper.buildEagleEgeConfigSnippet(buildPreviewSettings());
        // No clipboard owner is passed, so nothing is notified when other content replaces the
        // copy.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        JOptionPane.showMessageDialog(this, "eagle-ege 回调配置已复制到剪贴板");
    }

}
