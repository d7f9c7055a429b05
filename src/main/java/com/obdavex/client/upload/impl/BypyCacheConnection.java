package com.obdavex.client.upload.impl;

import com.obdavex.client.upload.CacheConnection;
import com.obdavex.client.upload.LoginInfo;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Baidu net-disk through the bypy tool: {@code -c info} drops the saved login and asks for a new authorisation code.
 */
public class BypyCacheConnection extends CacheConnection {

    public BypyCacheConnection(String toolPath) {
        super(toolPath);
    }

    @Override
    public LoginInfo login() throws IOException, TimeoutException, InterruptedException {
        return startLogin("-c", "info");
    }
}
