/*
 * Holds the cloud extraction channel names in a single shared pool, which start() rebuilds in the
 * background. start() empties the list, asks UserServiceClient whether the logged-in account is a
 * paid one and, if so, copies the server's channel list in as strings. Readers get the live
 * CopyOnWriteArrayList itself, so they can iterate it while a refill runs.
 */
package com.obdavex.client.client;

import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.common.component.Result;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The paid cloud extraction channels of a logged-in user; for an unpaid account the pool stays empty.
 */
public class LiveExtractChannelPool {
    private static final Logger log = LoggerFactory.getLogger(LiveExtractChannelPool.class);
    private static final LiveExtractChannelPool INSTANCE = new LiveExtractChannelPool();

    private final List<String> channels = new CopyOnWriteArrayList<>();

    public static LiveExtractChannelPool getInstance() {
        return INSTANCE;
    }

    public List<String> getChannels() {
        return channels;
    }

    /**
     * Fills the pool in the background; failures are only logged.
     */
    public void start() {
        GlobalExecutor.getWaitExecutor().execute(() -> {
            // The list is cleared before the paid check, so an unpaid, failed or unsuccessful
            // refresh leaves the pool empty rather than keeping old channels.
            channels.clear();
            try {
                if (!UserServiceClient.INSTANCE.isVip()) {
                    log.info("非会员，云端解析通道不可用");
                    return;
                }
                Result<List> rsp = UserServiceClient.INSTANCE.getExtractChannels();
                if (rsp.isSuccess()) {
                    // String.valueOf turns a non-string element, such as a number, into its text
                    // form.
                    rsp.getData().forEach(channel -> channels.add(String.valueOf(channel)));
                }
            } catch (Exception e) {
                log.warn("云端解析通道获取失败", e);
            }
        });
    }
}
