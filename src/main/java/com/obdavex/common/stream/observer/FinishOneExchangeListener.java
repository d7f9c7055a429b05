package com.obdavex.common.stream.observer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Waits for the first output line in which the pattern is found.
 */
public class FinishOneExchangeListener implements Consumer<String> {
    private final Pattern pattern;
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile String matchedLine;

    public FinishOneExchangeListener(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public void accept(String line) {
        if (latch.getCount() > 0 && pattern.matcher(line).find()) {
            matchedLine = line;
            latch.countDown();
        }
    }

    /**
     * @return the matching line
     * @throws TimeoutException when no line matched in time
     */
    public String await(long timeout, TimeUnit unit) throws TimeoutException, InterruptedException {
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException("no output matched " + pattern);
        }
        return matchedLine;
    }
}
