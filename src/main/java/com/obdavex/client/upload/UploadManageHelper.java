package com.obdavex.client.upload;

import cn.hutool.core.util.StrUtil;

import com.obdavex.client.upload.impl.AliyunpanCacheConnection;
import com.obdavex.client.upload.impl.BypyCacheConnection;
import com.obdavex.client.util.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

/**
 * Upload of finished recordings to the net-disk chosen in the upload settings.
 */
public class UploadManageHelper {
    public static final String ALIYUNPAN = "aliyunpan";
    public static final String BAIDUYUNPAN = "baiduyunpan";

    /**
     * Refreshes the logged-in aliyunpan user name in the background.
     */
    public static void setUploadInfo() {
        String toolPath = ConfigUtil.getInstance().getAliyunpanToolPath();
        if (StrUtil.isBlank(toolPath)) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            ConfigUtil.getInstance().setAliyunpanUsername(new AliyunpanCacheConnection(toolPath).getLoginStatus());
            ConfigUtil.getInstance().save();
        });
    }

    /**
     * Uploads the file into the configured net-disk folder; blocks until done and throws on failure.
     */
    public static void upload(File file) throws IOException {
        ConfigUtil config = ConfigUtil.getInstance();
        CacheConnection connection = BAIDUYUNPAN.equals(config.getUploadTarget())
                ? new BypyCacheConnection(config.getBaiduyunpanToolPath())
                : new AliyunpanCacheConnection(config.getAliyunpanToolPath());
        connection.upload(file, config.getUploadDir());
    }
}
