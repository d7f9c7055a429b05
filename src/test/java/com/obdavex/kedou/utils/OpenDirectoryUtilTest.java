/*
 * Tests that OpenDirectoryUtil.openFile returns the highlighted file when the chooser is approved,
 * and null when it is cancelled. The helper calls openFile on the event thread, then looks among
 * the open windows for the dialog it shows. It answers that dialog on the event thread, while the
 * test thread waits on a CompletableFuture for the result.
 */
package com.obdavex.kedou.utils;

import cn.hutool.core.thread.ThreadUtil;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class OpenDirectoryUtilTest {

    @Test
    void onlyAnApprovedChoiceIsReturned() throws Exception {
        File file = File.createTempFile("pick", ".mp4");
        assertNull(choose(file, JFileChooser::cancelSelection));
        assertEquals(file, choose(file, JFileChooser::approveSelection));
    }

    /** Opens the chooser as the toolbox does, highlights the file, then answers with the given button. */
    private static File choose(File file, Consumer<JFileChooser> answer) throws Exception {
        CompletableFuture<File> chosen = new CompletableFuture<>();
        // invokeLater rather than invokeAndWait, because openFile returns only after the dialog is
        // answered, and the test thread must stay free to answer it.
        SwingUtilities.invokeLater(() -> chosen.complete(OpenDirectoryUtil.openFile(null)));
        JFileChooser chooser = null;
        // Polls up to 100 times at 100 ms for a showing JDialog whose first content component is a
        // JFileChooser.
        for (int i = 0; i < 100 && chooser == null; i++) {
            ThreadUtil.sleep(100);
            chooser = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                    .map(w -> ((JDialog) w).getContentPane().getComponent(0)).filter(JFileChooser.class::isInstance)
                    .map(JFileChooser.class::cast).findFirst().orElse(null);
        }
        // Copied to an effectively final local so the lambda below can use it.
        JFileChooser shown = chooser;
        SwingUtilities.invokeAndWait(() -> {
            shown.setSelectedFile(file);
            answer.accept(shown);
        });
        // Waits at most 10 seconds for openFile to return its choice.
        return chosen.get(10, TimeUnit.SECONDS);
    }
}
