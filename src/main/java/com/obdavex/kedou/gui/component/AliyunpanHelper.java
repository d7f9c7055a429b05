/*
 * Runs an interactive login for the connection built from the configured tool path. It copies the
 * login link to the system clipboard and asks the user to confirm twice. It then writes a newline
 * to the stream exchange and waits up to 30 seconds for output matching 登录成功. On success the
 * account name is fetched on a background thread and stored in ConfigUtil. The exchange is closed
 * when the user declines or once the wait ends. Any exception thrown inside the outer try shows
 * the same link-failure message.
 */
package com.obdavex.kedou.gui.component;

import com.obdavex.client.upload.LoginInfo;
import com.obdavex.client.upload.impl.AliyunpanCacheConnection;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.stream.StreamExchange;
import com.obdavex.common.stream.observer.FinishOneExchangeListener;
import com.obdavex.kedou.App;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class AliyunpanHelper {
    public static void aliyunpanLogin(){
        // A new connection is built on every call, from whatever tool path the config holds at
        // that moment.
        AliyunpanCacheConnection aliyunpanCacheConnection = new AliyunpanCacheConnection(ConfigUtil.getInstance().getAliyunpanToolPath());
        try {
            // login() supplies both the link shown to the user and the stream exchange that the
            // rest of the method talks through.
            LoginInfo loginInfo = aliyunpanCacheConnection.login();
            Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
            //通过StringSelection对象来对其转换
            StringSelection strSel = new StringSelection(loginInfo.getLoginUrl());
            //调用系统剪贴板方法setContents()方法将其内容放入系统剪贴板中
            sysClip.setContents(strSel, null);
            // A single button keeps the dialog to one choice, whatever option type is passed.
            Object[] options = { "确定"};
            int rsp = JOptionPane.showOptionDialog(App.mainFrame.getContentPane(), "登录链接已复制，请粘贴到浏览器进行登录，登录后点击确定", "登录", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, options, options[0]);
            StreamExchange streamExchange = loginInfo.getStreamExchange();
            // There is only one option, so picking it returns index 0, which equals OK_OPTION.
            // Closing either dialog returns CLOSED_OPTION, skips the login and closes the tool.
            if(rsp == JOptionPane.OK_OPTION){
                rsp = JOptionPane.showOptionDialog(App.mainFrame.getContentPane(), "确定在浏览器登录了？", "登录", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                        null, options, options[0]);
                // Closing this second dialog closes the exchange and returns without waiting for
                // the tool.
                if (rsp != JOptionPane.OK_OPTION) {
                    streamExchange.close();
                    return;
                }

                // The listener is registered before the newline is written, so output that the
                // tool prints in reply is already observed.
                FinishOneExchangeListener finishOneExchangeListener = new FinishOneExchangeListener(Pattern.compile("登录成功"));
                streamExchange.getExchangeObserver().register(finishOneExchangeListener);
                streamExchange.write("\n");
                try {
                    // 等30秒
                    finishOneExchangeListener.await(30, TimeUnit.SECONDS);
                    // getLoginStatus runs on the common pool, so the success dialog is not held up
                    // by it. The name may be stored after the user has dismissed that dialog.
                    CompletableFuture.runAsync(()->{
                        String name = aliyunpanCacheConnection.getLoginStatus();
                        ConfigUtil.getInstance().setAliyunpanUsername(name);
                    });
                    JOptionPane.showMessageDialog(App.mainFrame.getContentPane(),"登录成功");
                } catch (TimeoutException e) {
                    JOptionPane.showMessageDialog(App.mainFrame.getContentPane(), "登录失败，请重试");
                }finally {
                    streamExchange.close();
                }
            } else {
                streamExchange.close();
            }
        } catch (Exception ev) {
            JOptionPane.showMessageDialog(App.mainFrame.getContentPane(), "登录链接获取失败");
        }
    }
}
