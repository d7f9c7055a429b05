package com.obdavex.client.service;

import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.message.MessageQueen;
import com.obdavex.client.upload.UploadManageHelper;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.enums.MessageTypeEnum;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.concurrent.CompletableFuture;

/**
 * Post-processing of finished recording files: uploaded to the net-disk when upload is switched on.
 */
public class PostExecuteManageService {
    private static final Logger log = LoggerFactory.getLogger(PostExecuteManageService.class);
    @Getter
    private static final PostExecuteManageService INSTANCE = new PostExecuteManageService();

    public CompletableFuture<Void> execute(File file) {
        if (!ConfigUtil.getInstance().isUploadEnabled()) {
            return CompletableFuture.completedFuture(null);
        }
        return CompletableFuture.runAsync(() -> {
            try {
                UploadManageHelper.upload(file);
                log.info("上传完成 {}", file);
            } catch (Exception e) {
                log.warn("上传失败 {}", file, e);
                MessageQueen.getINSTANCE().add(MessageTypeEnum.inner_fail, "上传失败", file.getName() + "：" + e.getMessage());
            }
        }, GlobalExecutor.getBatchExecutor());
    }
}
