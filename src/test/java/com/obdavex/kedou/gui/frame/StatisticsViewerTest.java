/*
 * Tests that StatisticsViewer loads a statistics file both through addFile and through a drop on
 * its drop label, plots it, and that its toggle and clear buttons act on the chart. The chart and
 * buttons are found by walking the content pane with SnifferVideoListDialogTest.find. Each step
 * that may queue work on the event thread is followed by an empty invokeAndWait, so the assertions
 * see its results.
 */
package com.obdavex.kedou.gui.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.obdavex.kedou.gui.dialog.SnifferVideoListDialogTest.find;

import cn.hutool.core.io.FileUtil;

import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatisticsViewerTest {

    /**
     * JUnit creates a fresh temporary directory for the test and deletes it afterwards.
     */
    @TempDir
    File dir;

    @Test
    void statisticsFileLoadsByClickPathAndDropThenSeriesHideAndClear() throws Exception {
        File file = new File(dir, "stat.txt");
        // Two data records with durations written as PT1S and as 00:00:02, plus a blank line and a
        // record with none of the fields; the assertions show each load adds two points.
        FileUtil.writeUtf8String("{\"duration\":\"PT1S\",\"danmakuCount\":3,\"enterCount\":1,\"giftCount\":0,\"likeCount\":5}\n"
                + "\n  {\"ignored\":1}\n{\"duration\":\"00:00:02\",\"danmakuCount\":6,\"enterCount\":2,\"giftCount\":1,\"likeCount\":8}\n", file);
        StatisticsViewer viewer = new StatisticsViewer();
        Container root = viewer.getContentPane();
        // The plot is fetched once before loading, so the same XYPlot is checked after every step.
        XYPlot plot = find(root, ChartPanel.class, c -> true).getChart().getXYPlot();

        viewer.addFile(file);
        JLabel dropLabel = find(root, JLabel.class, l -> "拖拉文件到这里".equals(l.getText()));
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return List.of(file);
            }
        };
        // Calls the label's TransferHandler directly with a javaFileListFlavor payload, as a drag
        // and drop would; true means the drop was accepted.
        assertTrue(dropLabel.getTransferHandler().importData(new TransferHandler.TransferSupport(dropLabel, files)));
        SwingUtilities.invokeAndWait(() -> { });
        // addFile gave two points and the drop gave the same two again, so series 0 holds four
        // items.
        assertEquals(4, plot.getDataset().getItemCount(0));
        // Item 3 is the second record of the dropped copy, whose series 0 value is its
        // danmakuCount of 6.
        assertEquals(6.0, plot.getDataset().getYValue(0, 3));
        // An x value of 2 shows the 00:00:02 duration was read as 2 seconds.
        assertEquals(2.0, plot.getDataset().getXValue(3, 3));

        // The gift toggle hides series 1 only, and series 0 stays visible.
        SwingUtilities.invokeAndWait(() -> find(root, AbstractButton.class, b -> "显示礼物".equals(b.getText())).doClick());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(plot.getRenderer().isSeriesVisible(1));
        assertTrue(plot.getRenderer().isSeriesVisible(0));

        SwingUtilities.invokeAndWait(() -> find(root, AbstractButton.class, b -> "清除所有数据".equals(b.getText())).doClick());
        SwingUtilities.invokeAndWait(() -> { });
        // Clearing removes all four points from series 0.
        assertEquals(0, plot.getDataset().getItemCount(0));
        viewer.dispose();
    }
}
