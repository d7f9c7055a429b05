package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 运行 ffmpeg / ffprobe 进程，供工具箱各功能共用
 */
public class FfmpegRunner {

    private static final Pattern TIME_PATTERN = Pattern.compile("time=(\\d+:\\d+:[\\d.]+)");

    /**
     * 运行命令并返回全部输出（标准输出与错误输出合并），每行输出交给 lineListener（可为 null）。
     * timeoutSeconds 大于 0 时超时结束进程并抛 TimeoutException；退出码非 0 时抛出带最后几行输出的 IOException
     */
    public static String exec(List<String> cmd, long timeoutSeconds, Consumer<String> lineListener)
            throws IOException, InterruptedException, TimeoutException {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = process.inputReader(StandardCharsets.UTF_8)) {
                for (String line; (line = in.readLine()) != null; ) {
                    output.append(line).append('\n');
                    if (lineListener != null) {
                        lineListener.accept(line);
                    }
                }
            } catch (IOException ignored) {
                // 进程被结束时流会关闭
            }
        });
        reader.setDaemon(true);
        reader.start();
        try {
            if (timeoutSeconds > 0 && !process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                throw new TimeoutException("执行超时：" + String.join(" ", cmd));
            }
            process.waitFor();
        } finally {
            process.destroyForcibly();
        }
        reader.join();
        if (process.exitValue() != 0) {
            List<String> lines = StrUtil.split(output.toString().trim(), '\n');
            throw new IOException(String.join("\n", lines.subList(Math.max(0, lines.size() - 3), lines.size())));
        }
        return output.toString();
    }

    /**
     * 运行 ffmpeg（自动加 -y 覆盖输出），按输出中的 time= 与总时长 totalSeconds 报告 0~1 的进度
     */
    public static void ffmpeg(List<String> args, double totalSeconds, DoubleConsumer progress)
            throws IOException, InterruptedException, TimeoutException {
        List<String> cmd = new ArrayList<>(List.of(FfmpegUtil.getFfmpegPath(), "-hide_banner", "-nostdin", "-y"));
        cmd.addAll(args);
        exec(cmd, 0, line -> {
            Matcher matcher = TIME_PATTERN.matcher(line);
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
        cmd.addAll(List.of("-of", "default=nw=1:nk=1", file.getAbsolutePath()));
        return exec(cmd, 30, null).trim().lines().findFirst().orElse("");
    }

    /**
     * 媒体时长（秒），读不到时为 0（此时不显示进度）
     */
    public static double duration(File file) {
        try {
            return Double.parseDouble(probe(file, "-show_entries", "format=duration"));
        } catch (Exception e) {
            return 0;
        }
    }
}
