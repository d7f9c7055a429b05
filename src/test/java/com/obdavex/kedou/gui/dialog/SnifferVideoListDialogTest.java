/*
 * Drives the sniffer dialog end to end: its sniff button runs a proxy on port 9999, requests sent
 * through that proxy to a loopback HttpServer appear as rows, and rows can be copied, ticked and
 * submitted as recordings into the shared MainWindowTable. start initialises the database, builds
 * the singleton dialog and answers the certificate prompt with NO; stop removes every table item
 * whose URL points at the local server. The helpers find, answer and waitFor locate components in
 * the Swing tree, answer JOptionPane prompts from the test thread and poll conditions for up to a
 * minute.
 */
package com.obdavex.kedou.gui.dialog;

import cn.hutool.core.swing.clipboard.ClipboardUtil;
import cn.hutool.http.HttpRequest;

import com.obdavex.client.component.GlobalExecutor;
import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.model.MainWindowTable;
import com.obdavex.client.model.SnifferItemListTable;
import com.obdavex.client.util.MybatisUtil;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * 嗅探窗口：9999 端口代理，直播流只列一次，复制链接，勾选录制，自定义录制，停止/关闭即停代理
 */
public class SnifferVideoListDialogTest {
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        MybatisUtil.initDbFile();
        // Every path gets 404; the rows come from the URLs passing through the proxy, so response
        // content does not matter.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        SnifferVideoListDialog.getINSTANCE();
        answer("检测到证书未安装", JOptionPane.NO_OPTION);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop(0);
        for (DownloaderItem item : MainWindowTable.getINSTANCE().getItems()) {
            if (item.getUrl().startsWith(base)) {
                MainWindowTable.getINSTANCE().remove(item);
            }
        }
    }

    @Test
    void sniffListsStreamsOnceAndRecordsTickedRows() throws Exception {
        SnifferVideoListDialog dialog = SnifferVideoListDialog.getINSTANCE();
        AbstractButton sniffButton = sniffButton(dialog);
        SwingUtilities.invokeAndWait(sniffButton::doClick);
        String url = base + "/live/index.m3u8";
        // The m3u8 URL is requested twice and a png once, yet the table must hold one row: the
        // duplicate and the image are not listed.
        for (String u : new String[]{url, url, base + "/live/cover.png"}) {
            HttpRequest.get(u).setHttpProxy("127.0.0.1", 9999).execute();
        }
        JTable table = find(dialog, JTable.class, t -> true);
        assertEquals(1, table.getRowCount());
        assertEquals(url, table.getModel().getValueAt(0, SnifferItemListTable.header.url.ordinal()));

        table.setRowSelectionInterval(0, 0);
        ((AbstractButton) table.getComponentPopupMenu().getComponent(0)).doClick();
        assertEquals(url, ClipboardUtil.getStr());

        table.getModel().setValueAt(true, 0, SnifferItemListTable.header.selectState.ordinal());
        // pressed twice while the pool is still busy: the row is submitted once
        CountDownLatch busy = new CountDownLatch(1);
        // Occupying every core thread of the batch executor with tasks blocked on the latch keeps
        // the first submission pending while the second click happens; countDown later frees them
        // so the recording is actually added.
        for (int i = 0; i < GlobalExecutor.getBatchExecutor().getCorePoolSize(); i++) {
            GlobalExecutor.getBatchExecutor().submit(() -> {
                busy.await();
                return null;
            });
        }
        AbstractButton recordButton = find(dialog, AbstractButton.class, b -> "选择录制".equals(b.getText()));
        // invokeLater rather than invokeAndWait, because the click opens a modal message box;
        // answer then closes it from this thread.
        SwingUtilities.invokeLater(recordButton::doClick);
        answer("您已成功提交1个录制任务", JOptionPane.OK_OPTION);
        SwingUtilities.invokeLater(recordButton::doClick);
        answer("您已成功提交0个录制任务", JOptionPane.OK_OPTION);
        busy.countDown();
        waitFor(() -> MainWindowTable.getINSTANCE().getItems().stream().anyMatch(i -> url.equals(i.getUrl())));

        // After the record flow sniffing is still on: a click stops it and 9999 must stop
        // accepting connections, a second click restarts it, and a window-closing event must stop
        // it again.
        assertEquals("停止嗅探", sniffButton.getText());
        SwingUtilities.invokeAndWait(sniffButton::doClick);
        waitFor(() -> !proxyListening());
        SwingUtilities.invokeAndWait(sniffButton::doClick);
        assertTrue(proxyListening());
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !proxyListening());
    }

    @Test
    void busyPortLeavesSniffingStopped() throws Exception {
        AbstractButton sniffButton = sniffButton(SnifferVideoListDialog.getINSTANCE());
        // Holding port 9999 on loopback before the click makes the proxy fail to start; the dialog
        // must report it and keep its start label.
        try (ServerSocket ignored = new ServerSocket(9999, 50, InetAddress.getLoopbackAddress())) {
            SwingUtilities.invokeLater(sniffButton::doClick);
            answer("嗅探开启失败", JOptionPane.OK_OPTION);
            SwingUtilities.invokeAndWait(() -> assertEquals("开始嗅探", sniffButton.getText()));
        }
    }

    private static AbstractButton sniffButton(SnifferVideoListDialog dialog) {
        // The regex accepts either start label, "开启嗅探" or "开始嗅探".
        return find(dialog, AbstractButton.class, b -> b.getText().matches("开[启始]嗅探"));
    }

    @Test
    void customRecordingSubmitsUrlTitleAndHeaders() throws Exception {
        String url = base + "/live/custom.flv";
        SniffInsertUrlDialog dialog = new SniffInsertUrlDialog(url);
        dialog.titleField.setText("自定义");
        // One valid Referer line and one line without a colon; the expected header map holds only
        // Referer, so the malformed line must be dropped.
        dialog.headersArea.setText("Referer: http://example.com/a\nbad line\n");
        SwingUtilities.invokeLater(dialog::onOK);
        answer("已提交录制任务", JOptionPane.OK_OPTION);
        DownloaderItem item = MainWindowTable.getINSTANCE().getItems().stream().filter(i -> url.equals(i.getUrl())).findFirst().orElseThrow();
        assertEquals("自定义", item.getVideoInfo().getTitle());
        assertEquals(Map.of("Referer", "http://example.com/a"), item.getVideoInfo().getDownloadConfig().getHeaders());

        // Submitting the same URL a second time must be refused with the duplicate message.
        SwingUtilities.invokeLater(dialog::onOK);
        answer("提交录制失败：该地址已在录制列表中", JOptionPane.OK_OPTION);
    }

    private static boolean proxyListening() {
        try (Socket ignored = new Socket("127.0.0.1", 9999)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 第一个（深度优先）类型为 type 且满足 filter 的组件，没有时为 null
     */
    public static <T> T find(Container container, Class<T> type, Predicate<T> filter) {
        for (Component component : container.getComponents()) {
            // A component is tested before its children are searched, so when matches are nested
            // the outer one is returned.
            if (type.isInstance(component) && filter.test(type.cast(component))) {
                return type.cast(component);
            }
            T found = component instanceof Container child ? find(child, type, filter) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void answer(String text, int value) throws Exception {
        answer(text, value, null);
    }

    /**
     * 等待含 text 的消息框出现，是输入框时填入 input，并以 value 作答
     */
    public static void answer(String text, int value, Object input) throws Exception {
        // Each poll scans every window, searching only showing JDialogs; String.valueOf lets
        // non-String messages be matched too. The answer is set on the event thread and the poll
        // ends as soon as a matching pane is found, without waiting for it to close.
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window.isShowing() && window instanceof JDialog d
                        ? find(d.getContentPane(), JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text)) : null;
                if (pane != null) {
                    SwingUtilities.invokeLater(() -> {
                        if (input != null) {
                            pane.setInputValue(input);
                        }
                        pane.setValue(value);
                    });
                    return true;
                }
            }
            return false;
        });
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 600 polls of 100 ms give about 60 seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
