/*
 * Connects the message queue to the main window and to outside notifications. bind() stores the
 * button that shows the count, and MessageQueen calls updateMessageInfo() after each change.
 * notify() queues a recording event and, when enabled, posts it to the webhook without blocking
 * the caller. showMessages() opens a non-modal table of the queue with a button to clear it.
 */
package com.obdavex.client.message;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.common.enums.MessageTypeEnum;
import com.obdavex.kedou.utils.ComponentUtil;
import com.obdavex.kedou.utils.JTableHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;
import java.awt.*;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Keeps the main window's messages button in step with the message queue, lists the messages, and sends the
 * recording notifications (message queue + webhook).
 */
public class MessageManageHelper {
    private static final Logger log = LoggerFactory.getLogger(MessageManageHelper.class);
    /**
     * Null until bind() runs; count updates before then are skipped.
     */
    private static JButton messageButton;

    public static void bind(JButton button) {
        messageButton = button;
        updateMessageInfo();
    }

    public static void updateMessageInfo() {
        // Copied to a local, so a later bind() cannot swap the button between the null check and
        // the queued update.
        JButton button = messageButton;
        if (button != null) {
            // The count is read on the calling thread and the text is set on the Swing event
            // thread, since add and clear may run on any thread.
            int count = MessageQueen.getINSTANCE().list().size();
            SwingUtilities.invokeLater(() -> button.setText("消息(" + count + ")"));
        }
    }

    /**
     * A recording event (event "start" or "fail"): queued as a message and, when notification is on, POSTed as
     * JSON {event, title, content, time} to the webhook URL.
     */
    public static CompletableFuture<Void> notify(String event, String title, String content) {
        // Only "fail" maps to a failure message; any other event, "start" included, is queued as
        // info.
        MessageQueen.getINSTANCE().add("fail".equals(event) ? MessageTypeEnum.inner_fail : MessageTypeEnum.inner_info,
                title, content);
        ConfigUtil config = ConfigUtil.getInstance();
        // The message is queued even with the webhook off; the returned future is then already
        // complete.
        if (!config.isNotifyEnabled() || StrUtil.isBlank(config.getNotifyWebhookUrl())) {
            return CompletableFuture.completedFuture(null);
        }
        // Map.of accepts no null values, so event, title and content must all be non-null.
        String body = JSONUtil.toJsonStr(Map.of("event", event, "title", title, "content", content,
                "time", LocalDateTimeUtil.formatNormal(LocalDateTime.now())));
        // Without an executor argument, runAsync uses the common ForkJoinPool. Send failures are
        // only logged, so the future always completes normally.
        return CompletableFuture.runAsync(() -> {
            try {
                // The response is closed at once and its status is not checked, so any reply
                // counts as sent.
                HttpRequest.post(config.getNotifyWebhookUrl()).body(body, "application/json").timeout(10000).execute().close();
            } catch (Exception e) {
                log.warn("通知发送失败 {}", config.getNotifyWebhookUrl(), e);
            }
        });
    }

    /** The messages dialog: time, type, title and content of each queued message, newest first. */
    public static void showMessages(Component parent) {
        // Cells are read-only; reload rebuilds all rows from the queue.
        DefaultTableModel model = new DefaultTableModel(new String[]{"时间", "类型", "标题", "内容"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        Runnable reload = () -> {
            model.setRowCount(0);
            // Reversing the copy that list() returns gives newest first, since the queue keeps the
            // newest last.
            for (MessageQueen.Message m : ListUtil.reverse(MessageQueen.getINSTANCE().list())) {
                model.addRow(new Object[]{LocalDateTimeUtil.formatNormal(m.time()), m.type().getDesc(), m.title(), m.content()});
            }
        };
        reload.run();
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "消息", Dialog.ModalityType.MODELESS);
        JButton clearButton = new JButton("清空消息");
        // MessageQueen.clear() also refreshes the button count; reload then empties this dialog's
        // table.
        clearButton.addActionListener(e -> {
            MessageQueen.getINSTANCE().clear();
            reload.run();
        });
        JPanel contentPane = new JPanel(new BorderLayout());
        JTable table = new JTable(model);
        JScrollPane scrollPane = new JScrollPane(table);
        JTableHelper.setupTableTooltip(table, scrollPane);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(clearButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setContentPane(contentPane);
        ComponentUtil.setESCKey(dialog);
        ComponentUtil.setPreferSizeAndLocateToCenter(dialog, 0.5, 0.4);
        dialog.setVisible(true);
    }
}
