/*
 * A sniffing tool. The UI thread takes an address, and a single daemon worker launches a visible
 * Chromium through Playwright, opens the page and watches every request in its browser context.
 * Requests that match the stream rules are handed back to the UI thread and added to the table
 * without duplicates. The selected row is sent with its captured headers to MainWindow.parseUrl.
 * Every Playwright call runs on the worker, which takes tasks from a queue and, when idle with a
 * page open, waits briefly so events are delivered.
 */
package com.obdavex.kedou.gui.form;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.StrUtil;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.BrowserType;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.Playwright;
import com.microsoft.playwright.Request;
import com.microsoft.playwright.options.WaitUntilState;
import com.obdavex.client.model.UrlParseParam;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.kedou.gui.browser.model.BrowserConstants;
import com.obdavex.kedou.gui.browser.model.NetworkFilterItem;

import java.awt.BorderLayout;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 直播嗅探浏览器：在 Chromium 中打开页面，列出页面发出的直播流请求，选中一条提交录制。
 * Playwright 的对象只在一个工作线程中使用，界面通过任务队列驱动它。
 */
public class NewBrowserPanel {
    private static final Logger log = LoggerFactory.getLogger(NewBrowserPanel.class);
    /** 设置为 default 时依次查找的浏览器 */
    private static final String[] BROWSERS = {"/usr/bin/chromium", "/usr/bin/chromium-browser", "/usr/bin/google-chrome",
            "/Applications/Google Chrome.app/Contents/MacOS/Google Chrome", "/Applications/Chromium.app/Contents/MacOS/Chromium",
            "C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe",
            "C:\\Program Files (x86)\\Microsoft\\Edge\\Application\\msedge.exe"};

    private final JPanel contentPanel = new JPanel(new BorderLayout(0, 6));
    final JTextField addressField = new JTextField();
    final JLabel statusLabel = new JLabel("输入直播间地址后点击打开，页面中的直播流请求会列在下方");
    final DefaultTableModel tableModel = new DefaultTableModel(new Object[]{"直播流地址"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    final JTable table = new JTable(tableModel);
    /** 与表格行一一对应，只在界面线程访问 */
    final List<NetworkFilterItem> items = new ArrayList<>();

    /**
     * The UI thread posts runnables here and only the worker runs them, which keeps Playwright on
     * one thread.
     */
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    /**
     * The field is volatile because close sets it while the worker loop reads it on another
     * thread.
     */
    private volatile boolean closed;
    private Thread worker;
    private Playwright playwright;
    private Browser browser;
    private BrowserContext context;
    private Page page;

    public NewBrowserPanel() {
        JButton openButton = new JButton("打开");
        openButton.addActionListener(e -> open());
        addressField.addActionListener(e -> open());
        JPanel addressPanel = new JPanel(new BorderLayout(6, 0));
        addressPanel.add(new JLabel("地址"), BorderLayout.WEST);
        addressPanel.add(addressField, BorderLayout.CENTER);
        addressPanel.add(openButton, BorderLayout.EAST);

        JButton recordButton = new JButton("录制选中");
        recordButton.addActionListener(e -> record());
        JPanel bottom = new JPanel(new BorderLayout(6, 0));
        bottom.add(recordButton, BorderLayout.WEST);
        bottom.add(statusLabel, BorderLayout.CENTER);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        contentPanel.add(addressPanel, BorderLayout.NORTH);
        contentPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        contentPanel.add(bottom, BorderLayout.SOUTH);
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    /**
     * 设置的浏览器路径；default 时返回找到的第一个系统浏览器，没有则为 null
     */
    public static String resolveBrowserPath() {
        String path = ConfigUtil.getInstance().getBrowserPath();
        if (!BrowserConstants.DEFAULT_BROWSER.equals(path)) {
            return path;
        }
        // Returns null when none of the fixed paths exists; openPage turns that into an error
        // message.
        return Arrays.stream(BROWSERS).filter(FileUtil::isFile).findFirst().orElse(null);
    }

    /**
     * 匹配直播/视频规则且不在排除规则中的请求才算直播流
     */
    static boolean isStreamUrl(String url) {
        // A URL counts as a stream when it matches either the live pattern or the plain video
        // pattern and does not match the pass pattern; the pass pattern overrides both.
        return (ReUtil.contains(BrowserConstants.liveVideoUrlPattern, url) || ReUtil.contains(BrowserConstants.videoUrlPattern, url))
                && !ReUtil.contains(BrowserConstants.videoUrlPassPattern, url);
    }

    void open() {
        String url = addressField.getText().trim();
        if (url.isEmpty()) {
            statusLabel.setText("请输入地址");
            return;
        }
        String target = url.contains("://") ? url : "https://" + url;
        statusLabel.setText("正在打开：" + target);
        // The worker starts on the first open and is reused afterwards; as a daemon thread it does
        // not keep the JVM alive.
        if (worker == null) {
            worker = new Thread(this::loop, "sniff-browser");
            worker.setDaemon(true);
            worker.start();
        }
        tasks.add(() -> {
            // COMMIT returns as soon as the response starts, so a slow page does not hold up the
            // worker while stream requests arrive.
            openPage().navigate(target, new Page.NavigateOptions().setWaitUntil(WaitUntilState.COMMIT));
            status("已打开：" + target);
        });
    }

    void record() {
        int row = table.getSelectedRow();
        if (row < 0) {
            statusLabel.setText("请先选择一条直播流");
            return;
        }
        // The row index maps straight into items because addItem only appends, in the same order
        // for both, and the table has no sorter.
        NetworkFilterItem item = items.get(row);
        try {
            MainWindow.getInstance().parseUrl(new UrlParseParam().setUrl(item.getUrl()).setRecordUrl(true).setHeaders(item.getHeaders()));
            statusLabel.setText("已添加录制任务");
        } catch (Exception e) {
            statusLabel.setText("添加录制失败：" + e.getMessage());
        }
    }

    void addItem(NetworkFilterItem item) {
        // A URL that is already listed is ignored, which keeps items and table rows in step.
        if (items.stream().noneMatch(i -> i.getUrl().equals(item.getUrl()))) {
            items.add(item);
            tableModel.addRow(new Object[]{item.getUrl()});
        }
    }

    private void onRequest(Request request) {
        String url = request.url();
        if (isStreamUrl(url)) {
            // This runs on the worker while Playwright dispatches events, so the item is only
            // built here and is added later on the UI thread, the only thread that touches items
            // and the table model.
            NetworkFilterItem item = new NetworkFilterItem().setUrl(url).setHeaders(request.headers());
            SwingUtilities.invokeLater(() -> addItem(item));
        }
    }

    /**
     * 工作线程：执行界面提交的任务，空闲时等待页面事件（请求事件只在调用 Playwright 时分发）
     */
    private void loop() {
        while (!closed) {
            try {
                Page current = livePage();
                // Without a page there are no events to pump, so the worker blocks on the queue
                // for up to 200 ms; with a page it only peeks at the queue, so the wait below can
                // pump events.
                Runnable task = current == null ? tasks.poll(200, TimeUnit.MILLISECONDS) : tasks.poll();
                if (task != null) {
                    task.run();
                } else if (current != null) {
                    // With a page open, each idle cycle lasts about 200 ms, which also bounds how
                    // quickly closed is noticed.
                    current.waitForTimeout(200);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop but still falls through to closing Playwright below.
                break;
            } catch (Exception e) {
                log.warn("嗅探浏览器操作失败", e);
                // Playwright 的错误信息有多行，原因在 message='...' 一行
                String message = StrUtil.nullToEmpty(e.getMessage());
                // If no message='...' line is found, the whole message is shown; a null message
                // becomes empty text.
                status("浏览器操作失败：" + StrUtil.blankToDefault(ReUtil.getGroup1("message='(.+)", message), message));
            }
        }
        if (playwright != null) {
            playwright.close();
        }
    }

    private Page openPage() {
        // A browser the user has closed shows up as disconnected and is launched again, with a
        // fresh context and page.
        if (browser == null || !browser.isConnected()) {
            String path = resolveBrowserPath();
            if (path == null) {
                throw new IllegalStateException("未找到浏览器，请在浏览器设置中选择浏览器可执行文件");
            }
            if (playwright == null) {
                // Playwright is created once per worker; the environment variable stops it from
                // downloading its own browsers, because an installed executable is launched.
                playwright = Playwright.create(new Playwright.CreateOptions().setEnv(Map.of("PLAYWRIGHT_SKIP_BROWSER_DOWNLOAD", "1")));
            }
            browser = playwright.chromium().launch(new BrowserType.LaunchOptions().setExecutablePath(Paths.get(path)).setHeadless(false));
            // A null viewport lets the page follow the window size instead of a fixed size.
            context = browser.newContext(new Browser.NewContextOptions().setViewportSize(null));
            // The listener is on the context, so requests from every page and popup in it are
            // checked.
            context.onRequest(this::onRequest);
            page = null;
        }
        if (livePage() == null) {
            page = context.newPage();
        }
        return page;
    }

    /**
     * 当前页面，已关闭时换成浏览器中另一个打开的页面
     */
    private Page livePage() {
        // It only searches for a replacement once a context exists; before launch, or when every
        // page is closed, it returns null.
        if (context != null && (page == null || page.isClosed())) {
            page = context.pages().stream().filter(p -> !p.isClosed()).findFirst().orElse(null);
        }
        return page;
    }

    private void status(String text) {
        // Called from the worker, so the label change is posted to the UI thread.
        SwingUtilities.invokeLater(() -> statusLabel.setText(text));
    }

    /**
     * 关闭浏览器，最多等待 10 秒
     */
    public void close() throws InterruptedException {
        // The worker sees the flag after its current task or wait ends; if it has not finished
        // within 10 seconds, close returns anyway.
        closed = true;
        if (worker != null) {
            worker.join(10000);
        }
    }
}
