/*
 * Keeps the program's messages in memory in arrival order, guarded by a lock on the list. add()
 * stamps each message with the current time. list() returns a snapshot copy, so callers iterate
 * without holding the lock. After every change, the main window's count is refreshed through
 * MessageManageHelper.
 */
package com.obdavex.client.message;

import com.obdavex.common.enums.MessageTypeEnum;
import lombok.Getter;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's message queue (newest last); the main window shows its count and lists the messages.
 */
public class MessageQueen {
    @Getter
    private static final MessageQueen INSTANCE = new MessageQueen();

    public record Message(MessageTypeEnum type, String title, String content, LocalDateTime time) {
    }

    private final List<Message> messages = new ArrayList<>();

    public void add(MessageTypeEnum type, String title, String content) {
        synchronized (messages) {
            messages.add(new Message(type, title, content, LocalDateTime.now()));
        }
        // Called outside the lock, so the count refresh never runs while the list is held.
        MessageManageHelper.updateMessageInfo();
    }

    public List<Message> list() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
        MessageManageHelper.updateMessageInfo();
    }
}
