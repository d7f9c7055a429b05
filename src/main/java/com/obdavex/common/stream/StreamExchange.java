package com.obdavex.common.stream;

import com.obdavex.common.stream.observer.ExchangeObserver;
import lombok.Getter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A running command-line tool: each output line goes to the observer's listeners, write sends a line, waitFor awaits its end.
 */
public class StreamExchange {
    private final ProcessBuilder processBuilder;
    @Getter
    private final ExchangeObserver exchangeObserver = new ExchangeObserver();
    private Process process;
    private Thread reader;

    public StreamExchange(List<String> command) {
        processBuilder = new ProcessBuilder(command).redirectErrorStream(true);
    }

    /**
     * Starts the tool; register the listeners that must see its first lines before this.
     */
    public void start() throws IOException {
        process = processBuilder.start();
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    exchangeObserver.notifyLine(line);
                }
            } catch (IOException ignore) {
                // the tool was closed
            }
        }, "stream-exchange");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends the text to the tool's input as one line.
     */
    public void write(String text) throws IOException {
        OutputStream out = process.getOutputStream();
        out.write((text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Waits until the tool ends and all its output has been handed on; timeoutSeconds &gt; 0 limits the wait.
     *
     * @return the tool's exit code
     */
    public int waitFor(long timeoutSeconds) throws InterruptedException, TimeoutException {
        if (timeoutSeconds > 0 && !process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            throw new TimeoutException("执行超时：" + String.join(" ", processBuilder.command()));
        }
        int exitCode = process.waitFor();
        // close() shuts the output stream, so the reader must be done first
        reader.join();
        return exitCode;
    }

    public void close() {
        process.destroy();
    }
}
