/*
 * Logs in through the connection built from the configured tool path. It copies the login link to
 * the clipboard and asks the user to paste back an authorization code. The code is written to the
 * stream exchange, and the method waits up to 30 seconds for output matching a usage pattern.
 * Unlike the other helper, nothing is stored in the config afterwards. The exchange is closed
 * after the wait or when no code is given. Any exception inside the outer try shows the
 * link-failure message.
 */
package com.obdavex.kedou.gui.component;

import cn.hutool.core.util.StrUtil;

import com.obdavex.client.upload.LoginInfo;
import com.obdavex.client.upload.impl.BypyCacheConnection;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.stream.StreamExchange;
import com.obdavex.common.stream.observer.FinishOneExchangeListener;
import com.obdavex.kedou.App;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class BaiduyunpanHelper {
    public static void byLoginAction(){
        BypyCacheConnection bypyCacheConnection = new BypyCacheConnection(ConfigUtil.getInstance().getBaiduyunpanToolPath());
        try {
            LoginInfo loginInfo = bypyCacheConnection.login();
            Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
            //通过StringSelection对象来对其转换
            StringSelection strSel = new StringSelection(loginInfo.getLoginUrl());
            //调用系统剪贴板方法setContents()方法将其内容放入系统剪贴板中
            sysClip.setContents(strSel, null);
            // This overload has no parent component, so the dialog is not tied to App.mainFrame,
            // unlike the other dialogs here.
            String message = JOptionPane.showInputDialog("登录链接已复制，请粘贴到浏览器进行登录，登录后将授权码复制到下面");
            StreamExchange streamExchange = loginInfo.getStreamExchange();
            // Cancel returns null and fails this check, as does blank input, so nothing is sent and
            // the tool is closed.
            if(StrUtil.isNotBlank(message)){
                // Success is detected by a usage line such as "Used: 1.5GB" or "Used: 12.000KB",
                // with no space before the unit.
                FinishOneExchangeListener finishOneExchangeListener = new FinishOneExchangeListener(Pattern.compile("Used:\\s*[\\d\\.]+[TGMK]B"));
                streamExchange.getExchangeObserver().register(finishOneExchangeListener);
                // The code is written exactly as typed, with no newline added and no trimming of
                // surrounding spaces.
                streamExchange.write(message);
                try {
                    // A timeout is reported as a failed login. Other exceptions from the wait
                    // still close the exchange in finally before the outer catch shows its
                    // message.
                    finishOneExchangeListener.await(30, TimeUnit.SECONDS);
                    JOptionPane.showMessageDialog(App.mainFrame.getContentPane(),"登录成功");
                } catch (TimeoutException e) {
                    JOptionPane.showMessageDialog(App.mainFrame.getContentPane(), "登录失败，请重试");
                }
                finally {
                    streamExchange.close();
                }
            } else {
                streamExchange.close();
            }
        } catch (Exception ev) {
            // Failures in the later steps also end here and show this same link-failure text.
            JOptionPane.showMessageDialog(App.mainFrame.getContentPane(), "登录链接获取失败");
        }
    }
}
