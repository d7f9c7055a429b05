/*
 * Runs login, token refresh, logout and wrong-password cases of the user service client against a
 * local Python script that runs as a separate process. start writes a single account into a folder
 * under the user's home, launches the script through startStub and points the serverHost config at
 * it, so every test in the class talks to that one process. stop kills the process after the last
 * test. The tests share the global App.config login token, so each one sets or clears it before
 * relying on it.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.client.model.AuthenticationResponse;
import com.obdavex.client.client.UserServiceClient;
import com.obdavex.common.component.Result;
import com.obdavex.kedou.App;
import com.obdavex.kedou.gui.component.TopMenuBar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ResourceBundle;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Account job against the sign-in stand-in (stubs/account_update_stub.py).
 */
public class LoginDialogTest {
    /**
     * Handle of the launched script, kept so stop can destroy it once all tests have run.
     */
    static Process stub;

    @BeforeAll
    static void start() {
        File dir = FileUtil.mkdir(FileUtil.file(System.getProperty("user.home"), "account-stub"));
        // One account in user:password form; the login test signs in with exactly alice/secret,
        // and the wrong-password test relies on alice existing.
        FileUtil.writeUtf8String("alice:secret\n", new File(dir, "accounts.txt"));
        stub = startStub(dir);
    }

    @AfterAll
    static void stop() {
        stub.destroy();
    }

    /** Starts the stand-in on a free port serving dir/accounts.txt and dir/summary.json, and points serverHost at it. */
    public static Process startStub(File dir) {
        int port = NetUtil.getUsableLocalPort();
        try {
            // The port and both file paths are passed as positional arguments, and inheritIO sends
            // the script's output to the test console.
            Process process = new ProcessBuilder("python3", "stubs/account_update_stub.py", String.valueOf(port),
                    new File(dir, "accounts.txt").getPath(), new File(dir, "summary.json").getPath()).inheritIO().start();
            // Polls every 100 ms while the port is still free, which ends once the script has
            // bound it; after 50 polls (about 5 seconds) it goes on regardless.
            for (int i = 0; i < 50 && NetUtil.isUsableLocalPort(port); i++) {
                ThreadUtil.sleep(100);
            }
            // Set after the wait, so client calls made by the tests go to this port.
            App.config.setProps("serverHost", "http://127.0.0.1:" + port);
            return process;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void loginDialogRelabelsMenuAndUserInfoFollowsTheLogin() throws Exception {
        // Clearing the token first makes the menu start logged out, so isLogin can only turn true
        // through onLogin below.
        App.config.setLoginToken(null);
        TopMenuBar.getInstance().init();
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.usernameField.setText("alice");
        loginDialog.passwordField.setText("secret");
        loginDialog.onLogin();
        // Login completes asynchronously, so isLogin is polled up to 50 times at 100 ms.
        for (int i = 0; i < 50 && !App.config.isLogin(); i++) {
            ThreadUtil.sleep(100);
        }
        assertTrue(App.config.isLogin());
        // Short pause so the menu item is relabelled after the flag flips; the expected text is
        // the "logout" entry of the client bundle in the first LocaleEnum locale.
        ThreadUtil.sleep(200);
        assertEquals(ResourceBundle.getBundle("client", LocaleEnum.values()[0].getLocale()).getString("logout"),
                TopMenuBar.getInstance().loginMenuItem.getText());
        UserDialog userDialog = new UserDialog();
        assertTrue(userDialog.infoLabel.getText().contains("账号：alice"));
        userDialog.dispose();
        assertFalse(UserServiceClient.INSTANCE.isVip());

        Result<AuthenticationResponse> refreshed = UserServiceClient.INSTANCE.refreshToken();
        assertTrue(refreshed.isSuccess());
        // The refreshed token is stored before logout so logout is sent with it; clearing it
        // afterwards makes a fresh UserDialog show "未登录".
        App.config.setLoginToken(refreshed.getData().getToken());
        UserServiceClient.INSTANCE.logout();
        App.config.setLoginToken(null);
        userDialog = new UserDialog();
        assertEquals("未登录", userDialog.infoLabel.getText());
        userDialog.dispose();
    }

    @Test
    void wrongPasswordGetsTheServersRefusal() throws Exception {
        Result<AuthenticationResponse> rsp = UserServiceClient.INSTANCE.login("alice", "wrong");
        assertFalse(rsp.isSuccess());
        assertEquals("账号或密码错误", rsp.getMessage());
    }

    @Test
    void refreshWithARevokedTokenIs403AndDropsTheLogin() throws Exception {
        // A token the server refuses; the 403 reply must also clear the login state, which isLogin
        // then confirms.
        App.config.setLoginToken("revoked-token");
        assertEquals(403, UserServiceClient.INSTANCE.refreshToken().getCode());
        assertFalse(App.config.isLogin());
    }
}
