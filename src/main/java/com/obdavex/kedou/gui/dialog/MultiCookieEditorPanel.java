/*
 * Builds a scrollable vertical stack of SingleCookieEditor panels, one for each of twelve fixed
 * VideoHostEnum values, in the order they are added. cookieEditors keeps the editor objects in
 * step with the panels shown, and callers read them through a copied list.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.common.enums.VideoHostEnum;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MultiCookieEditorPanel extends JPanel {

    /**
     * Kept parallel to editorsPanel's children; add and remove update both.
     */
    private List<SingleCookieEditor> cookieEditors = new ArrayList<>();
    private JPanel editorsPanel;

    public MultiCookieEditorPanel() {
        initializeComponents();
        setupLayout();
    }

    private void initializeComponents() {
        // 创建存放多个编辑器的面板
        editorsPanel = new JPanel();
        editorsPanel.setLayout(new BoxLayout(editorsPanel, BoxLayout.Y_AXIS));

        // 为各平台添加编辑器
        addNewCookieEditor(VideoHostEnum.douyin_live);
        addNewCookieEditor(VideoHostEnum.bilibili_live);
        addNewCookieEditor(VideoHostEnum.kuaishou_live);
        addNewCookieEditor(VideoHostEnum.huya_live);
        addNewCookieEditor(VideoHostEnum.douyu);
        addNewCookieEditor(VideoHostEnum.xiaohongshu_live);
        addNewCookieEditor(VideoHostEnum.youtube_live);
        addNewCookieEditor(VideoHostEnum.tiktok_live);
        addNewCookieEditor(VideoHostEnum.taobao_live);
        addNewCookieEditor(VideoHostEnum.soop_live);
        addNewCookieEditor(VideoHostEnum.pandalive);
        addNewCookieEditor(VideoHostEnum.huajiao_live);

    }

    private void setupLayout() {
        setLayout(new BorderLayout());

        // 创建滚动面板
        JScrollPane scrollPane = new JScrollPane(editorsPanel);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // 添加组件
        add(scrollPane, BorderLayout.CENTER);
    }

    private void addNewCookieEditor(VideoHostEnum videoHostEnum) {
        SingleCookieEditor cookieEditor = new SingleCookieEditor(videoHostEnum);
        cookieEditors.add(cookieEditor);
        JPanel cookiePanel = cookieEditor.getCookiePanel();

        // 限制每个cookiePanel的最大高度，防止被拉伸
        cookiePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, cookiePanel.getPreferredSize().height));
        // BoxLayout aligns children by alignmentX, so giving every panel the same value keeps
        // their left edges lined up.
        cookiePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        editorsPanel.add(cookiePanel);

        // 重新验证和重绘
        editorsPanel.revalidate();
        editorsPanel.repaint();
    }

    /**
     * Removes the panel and the editor together so the list and the visible stack stay matched.
     */
    private void removeCookieEditor(JPanel wrapperPanel, SingleCookieEditor editor) {
        editorsPanel.remove(wrapperPanel);
        cookieEditors.remove(editor);

        // 重新验证和重绘
        editorsPanel.revalidate();
        editorsPanel.repaint();
    }

    // 获取所有Cookie编辑器
    public List<SingleCookieEditor> getCookieEditors() {
        // Returns a copy, so callers can add or remove items without changing this panel's list;
        // the editors themselves are shared.
        return new ArrayList<>(cookieEditors);
    }
}
