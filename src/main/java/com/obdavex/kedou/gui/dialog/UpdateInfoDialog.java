/*
 * Modal notice about a newer version. The caller fills the HTML change log with setHtmlText and
 * the version line with setNewVersion; the download button asks HostContainer for an update host
 * for the download page and passes the result to BrowserUtil.openBrowser.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.client.container.HostContainer;
import com.obdavex.kedou.App;
import com.obdavex.kedou.UiConsts;
import com.obdavex.kedou.utils.BrowserUtil;
import com.obdavex.kedou.utils.ComponentUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 发现新版本：列出当前版本之后的更新日志，按钮打开更新站点的下载页
 */
public class UpdateInfoDialog extends JDialog {
    /**
     * The text/html content type makes setText render HTML markup rather than show it as plain
     * text.
     */
    final JEditorPane htmlPane = new JEditorPane("text/html", "");
    final JLabel versionLabel = new JLabel();

    public UpdateInfoDialog() {
        super(App.mainFrame, "发现新版本", true);
        htmlPane.setEditable(false);
        JButton downloadButton = new JButton("前往下载");
        downloadButton.addActionListener(e -> openDownloadPage());
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(versionLabel);
        bottom.add(downloadButton);
        JPanel content = new JPanel(new BorderLayout());
        content.add(new JScrollPane(htmlPane), BorderLayout.CENTER);
        content.add(bottom, BorderLayout.SOUTH);
        setContentPane(content);
        ComponentUtil.setPreferSizeAndLocateToCenter(this, 0.4, 0.5);
        ComponentUtil.setESCKey(this);
    }

    public void setHtmlText(String html) {
        htmlPane.setText(html);
        // Moves the caret to the start so a long change log opens scrolled to the top.
        htmlPane.setCaretPosition(0);
    }

    public void setNewVersion(String newVersion) {
        // Shows the running app version next to the newest version passed in.
        versionLabel.setText("当前 %s，最新 %s".formatted(UiConsts.APP_VERSION, newVersion));
    }

    private void openDownloadPage() {
        try {
            // If opening the page throws IOException, the message is shown and the dialog stays
            // open.
            BrowserUtil.openBrowser(HostContainer.getINSTANCE().selectOneValidUpdateHost(UiConsts.DOWNLOAD_PAGE));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "下载页打开失败：" + e.getMessage());
        }
    }
}
