/*
 * Tests logins and uploads for the two net-disk targets by running the scripts under stubs/
 * through wrappers that set NETDISK_STUB_DIR to tmp/disk, so every uploaded file can be checked on
 * disk. A login returns a LoginInfo whose stream exchange the test writes answers into, then waits
 * for a success pattern in the tool's output. The second test also drives the settings login
 * button, whose prompts are answered through SnifferVideoListDialogTest helpers. For that it
 * creates a MainFrame if no earlier test left one in App.mainFrame.
 */
package com.obdavex.client.upload;

import cn.hutool.core.io.FileUtil;

import com.obdavex.client.upload.impl.AliyunpanCacheConnection;
import com.obdavex.client.upload.impl.BypyCacheConnection;
import com.obdavex.common.stream.observer.FinishOneExchangeListener;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.component.BaiduyunpanHelper;
import com.obdavex.kedou.gui.dialog.SnifferVideoListDialogTest;
import com.obdavex.kedou.gui.frame.MainFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Net-disk logins and upload with the stand-in tools in stubs/ (their net-disk folder under a temp dir).
 */
class UploadManageHelperTest {
    @TempDir
    Path tmp;

    /**
     * Each call rewrites the wrapper named after the tool in the temp dir, makes it executable and
     * returns its path. The same pattern is used in BackgroundServicesTest.
     */
    String tool(String name) {
        File wrapper = FileUtil.writeUtf8String("#!/bin/sh\nNETDISK_STUB_DIR='%s' exec '%s' \"$@\"\n"
                .formatted(tmp.resolve("disk"), new File("stubs/" + name).getAbsolutePath()), tmp.resolve(name).toFile());
        assertTrue(wrapper.setExecutable(true));
        return wrapper.getPath();
    }

    /**
     * The listener is registered before the input is written so output printed in reply is not
     * missed. await throws TimeoutException if the pattern does not appear in time, and the
     * exchange is closed either way.
     */
    static void answer(LoginInfo loginInfo, String input, String successPattern, long seconds) throws Exception {
        FinishOneExchangeListener success = new FinishOneExchangeListener(Pattern.compile(successPattern));
        loginInfo.getStreamExchange().getExchangeObserver().register(success);
        loginInfo.getStreamExchange().write(input);
        try {
            success.await(seconds, TimeUnit.SECONDS);
        } finally {
            loginInfo.getStreamExchange().close();
        }
    }

    File recording() {
        return FileUtil.writeUtf8String("flv data", tmp.resolve("rec.flv").toFile());
    }

    @Test
    void aliyunpanLoginShowsItsUserName() throws Exception {
        App.config.setAliyunpanToolPath(tool("aliyunpan"));
        // The login URL is expected to be a plain http address on loopback.
        LoginInfo loginInfo = new AliyunpanCacheConnection(App.config.getAliyunpanToolPath()).login();
        assertTrue(loginInfo.getLoginUrl().startsWith("http://127.0.0.1/"));
        // An empty line is the answer that completes this login.
        answer(loginInfo, "\n", "登录成功", 10);
        // The username is cleared so the poll below can only see a value set by setUploadInfo.
        App.config.setAliyunpanUsername(null);
        UploadManageHelper.setUploadInfo();
        // The loop polls up to 50 times at 100 ms, so it waits at most about 5 seconds for the
        // name to be filled in.
        for (int i = 0; i < 50 && App.config.getAliyunpanUsername() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("stub-user", App.config.getAliyunpanUsername());
    }

    @Test
    void bypyLoginNeedsTheRightCodeBeforeUploading() throws Exception {
        App.config.setUploadTarget(UploadManageHelper.BAIDUYUNPAN);
        App.config.setUploadDir("/录播");
        App.config.setBaiduyunpanToolPath("");
        // An empty tool path fails with this message when upload is called.
        assertEquals("未设置网盘工具路径", assertThrows(IOException.class, () -> UploadManageHelper.upload(recording())).getMessage());

        String toolPath = tool("bypy");
        LoginInfo wrong = new BypyCacheConnection(toolPath).login();
        // A wrong code never prints Used:, so answer times out after 2 seconds.
        assertThrows(TimeoutException.class, () -> answer(wrong, "bad-code", "Used:", 2));
        App.config.setBaiduyunpanToolPath(toolPath);
        // With a real tool path but no login, the tool's own Not logged in text comes back in the
        // IOException message.
        IOException notLoggedIn = assertThrows(IOException.class, () -> UploadManageHelper.upload(recording()));
        assertTrue(notLoggedIn.getMessage().contains("Not logged in"), notLoggedIn.getMessage());

        // the settings' login button: an empty account reports its usage in KB
        if (App.mainFrame == null) {
            App.mainFrame = new MainFrame();
        }
        // The login action runs off the test thread because it waits on modal dialogs, which the
        // test thread then answers.
        CompletableFuture.runAsync(BaiduyunpanHelper::byLoginAction);
        // The dialog containing 授权码 gets OK with the code typed in. The next one, 登录成功, is just
        // confirmed.
        SnifferVideoListDialogTest.answer("授权码", JOptionPane.OK_OPTION, "stubcode");
        SnifferVideoListDialogTest.answer("登录成功", JOptionPane.OK_OPTION, null);
        // After that login, the upload succeeds and the file appears at disk/bypy plus uploadDir.
        UploadManageHelper.upload(recording());
        assertTrue(tmp.resolve("disk/bypy/录播/rec.flv").toFile().isFile());
    }
}
