package com.obdavex.client.upload.impl;

import cn.hutool.core.util.ReUtil;

import com.obdavex.client.upload.CacheConnection;
import com.obdavex.client.upload.LoginInfo;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aliyun net-disk through the aliyunpan tool: {@code login} (URL, Enter after the browser login), {@code who}, {@code upload}.
 */
public class AliyunpanCacheConnection extends CacheConnection {
    private static final Logger log = LoggerFactory.getLogger(AliyunpanCacheConnection.class);

    public AliyunpanCacheConnection(String toolPath) {
        super(toolPath);
    }

    @Override
    public LoginInfo login() throws IOException, TimeoutException, InterruptedException {
        return startLogin("login");
    }

    /**
     * @return the logged-in user name, or null when nobody is logged in
     */
    public String getLoginStatus() {
        try {
            return ReUtil.get("用户名:\\s*(\\S+)", run("who"), 1);
        } catch (IOException e) {
            log.warn("阿里云盘登录状态获取失败：{}", e.getMessage());
            return null;
        }
    }
}
