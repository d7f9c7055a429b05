/*
 * Runs external programs through a StreamExchange and collects their combined output, turning a
 * timeout or non-zero exit into an exception. The ffmpeg and probe methods put the tool path and
 * fixed flags in front of the given arguments and hand the list to exec. The duration method turns
 * probe's format=duration answer into seconds. Progress for ffmpeg comes from the time= value in
 * each output line, parsed by DurationUtil.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import com.obdavex.common.stream.StreamExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 运行外部命令：工具箱的 ffmpeg / ffprobe，以及网盘工具
 */
public class FfmpegRunner {

    /**
     * Matches ffmpeg's progress field such as time=00:01:30.50 and captures the
     * hours:minutes:seconds part.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("time=(\\d+:\\d+:[\\d.]+)");

    /**
     * 运行命令并返回全部输出（标准输出与错误输出合并），每行输出交给 lineListener（可为 null）。
     * timeoutSeconds 大于 0 时超时结束进程并抛 TimeoutException；退出码非 0 时抛出带最后几行输出的 IOException
     */
    public static String exec(List<String> cmd, long timeoutSeconds, Consumer<String> lineListener)
            throws IOException, InterruptedException, TimeoutException {
        StreamExchange exchange = new StreamExchange(cmd);
        // Every line reported by the exchange's observer is appended here, and the same line is
        // passed to the optional listener.
        StringBuffer output = new StringBuffer();
        exchange.getExchangeObserver().register(line -> {
            output.append(line).append('\n');
            if (lineListener != null) {
                lineListener.accept(line);
            }
        });
        exchange.start();
        int exitCode;
        try {
            exitCode = exchange.waitFor(timeoutSeconds);
        } finally {
            // Closed in finally so the exchange is released even when waitFor throws, for example
            // on timeout.
            exchange.close();
        }
        if (exitCode != 0) {
            // The message holds the last three output lines, and falls back to the exit code text
            // when the output was blank.
            List<String> lines = StrUtil.split(output.toString().trim(), '\n');
            throw new IOException(StrUtil.blankToDefault(String.join("\n", lines.subList(Math.max(0, lines.size() - 3), lines.size())),
                    "退出码 " + exitCode));
        }
        return output.toString();
    }

    /**
     * 运行 ffmpeg（自动加 -y 覆盖输出），按输出中的 time= 与总时长 totalSeconds 报告 0~1 的进度
     */
    public static void ffmpeg(List<String> args, double totalSeconds, DoubleConsumer progress)
            throws IOException, InterruptedException, TimeoutException {
        // -y overwrites existing outputs without asking and -nostdin stops ffmpeg from reading
        // standard input, so a run cannot halt at a prompt.
        List<String> cmd = new ArrayList<>(List.of(FfmpegUtil.getFfmpegPath(), "-hide_banner", "-nostdin", "-y"));
        cmd.addAll(args);
        exec(cmd, 0, line -> {
            Matcher matcher = TIME_PATTERN.matcher(line);
            // The totalSeconds check avoids dividing by zero when the length is unknown;
            // time=00:01:30.00 against 180 seconds reports 0.5, and Math.min caps any overshoot at
            // 1.
            if (totalSeconds > 0 && matcher.find()) {
                progress.accept(Math.min(1, DurationUtil.parseDuration(matcher.group(1)).toMillis() / 1000.0 / totalSeconds));
            }
        });
    }

    /**
     * ffprobe 查询一项信息，如 probe(file, "-show_entries", "format=duration")，返回第一个值（ts 会按节目再列一遍），没有时为空串
     */
    public static String probe(File file, String... args) throws IOException, InterruptedException, TimeoutException {
        List<String> cmd = new ArrayList<>(List.of(FfmpegUtil.getFfprobePath(), "-v", "error"));
        cmd.addAll(List.of(args));
        // nw=1:nk=1 drops section wrappers and key names, so ffprobe prints bare values such as
        // 12.345000.
        cmd.addAll(List.of("-of", "default=nw=1:nk=1", file.getAbsolutePath()));
        return exec(cmd, 30, null).trim().lines().findFirst().orElse("");
    }

    /**
     * 媒体时长（秒），读不到时为 0（此时不显示进度）
     */
    public static double duration(File file) {
        try {
            // Any failure, including an empty probe result that parseDouble rejects, yields 0.
            return Double.parseDouble(probe(file, "-show_entries", "format=duration"));
        } catch (Exception e) {
            return 0;
        }
    }
}
