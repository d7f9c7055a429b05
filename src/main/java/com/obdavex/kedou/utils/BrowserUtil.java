package com.obdavex.kedou.utils;

import cn.hutool.core.swing.clipboard.ClipboardUtil;

import com.obdavex.kedou.App;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserUtil {
    private static final Logger log = LoggerFactory.getLogger(BrowserUtil.class);

    /**
     * 打开系统默认浏览器访问指定链接
     *
     * @param url 触发链接
     */
    public static void openBrowser(String url) {
        try {
            // If browsing fails or is not supported here, or the text is not a valid URI, the link
            // is put on the clipboard and the user is told to paste it into a browser by hand.
            Desktop.getDesktop().browse(new URI(url));
        } catch (IOException | URISyntaxException | UnsupportedOperationException e) {
            log.warn("browser open url fail",e);
            ClipboardUtil.setStr(url);
            JOptionPane.showMessageDialog(App.mainFrame, "链接打开失败，链接已经复制到剪切板，请手动选择任意浏览器粘贴打开该链接", "链接打开失败", JOptionPane.INFORMATION_MESSAGE);
        }
    }

}
