package com.obdavex.client.upload;

import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.stream.StreamExchange;
import com.obdavex.common.stream.observer.FinishOneExchangeListener;
import com.obdavex.common.utils.FfmpegRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

/**
 * A net-disk reached through its command-line tool: login dialogue and upload.
 */
public abstract class CacheConnection {
    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");

    protected final String toolPath;

    protected CacheConnection(String toolPath) {
        this.toolPath = toolPath;
    }

    public abstract LoginInfo login() throws IOException, TimeoutException, InterruptedException;

    /**
     * Uploads the file into the net-disk folder; a failing tool throws with its output.
     */
    public void upload(File file, String dir) throws IOException {
        run("upload", file.getAbsolutePath(), dir);
    }

    /**
     * Starts the tool's login dialogue and waits until it prints the login URL.
     */
    protected LoginInfo startLogin(String... args) throws IOException, TimeoutException, InterruptedException {
        StreamExchange exchange = new StreamExchange(command(args));
        FinishOneExchangeListener urlListener = new FinishOneExchangeListener(URL_PATTERN);
        exchange.getExchangeObserver().register(urlListener);
        exchange.start();
        try {
            String line = urlListener.await(15, TimeUnit.SECONDS);
            return new LoginInfo().setLoginUrl(ReUtil.get(URL_PATTERN, line, 0)).setStreamExchange(exchange);
        } catch (TimeoutException | InterruptedException e) {
            exchange.close();
            throw e;
        }
    }

    /**
     * Runs the tool to its end and returns its output.
     */
    protected String run(String... args) throws IOException {
        try {
            return FfmpegRunner.exec(command(args), 0, null);
        } catch (InterruptedException | TimeoutException e) {
            throw new IOException("网盘工具被中断", e);
        }
    }

    private List<String> command(String... args) throws IOException {
        if (StrUtil.isBlank(toolPath)) {
            throw new IOException("未设置网盘工具路径");
        }
        List<String> command = new ArrayList<>(List.of(toolPath));
        command.addAll(Arrays.asList(args));
        return command;
    }
}
