/*
 * Shows a modal Swing dialog that steps through an ordered list of guide cards, each with a title,
 * an optional image and an optional description, using previous, next and skip buttons. The
 * constructor builds one panel per card into a CardLayout keyed by card title and wires the
 * buttons. NavigationListener moves the shared currentIndex, shows the card with the matching
 * title and calls updateButtonStates, and it disposes the dialog once the index passes the last
 * card. Callers construct the wizard and then call showGuide, which blocks until the modal dialog
 * closes. showGuaide and main build fixed card lists on the event dispatch thread and open the
 * wizard.
 */
package com.obdavex.kedou.gui.component;

import com.obdavex.kedou.App;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class UserGuideWizard {
    private JDialog guideDialog;
    private List<GuideCard> guideCards = new ArrayList<>();
    /**
     * Position in guideCards of the card on screen. It starts at 0 because CardLayout first shows
     * the first component added, and it must stay in step with the card that layout shows.
     */
    private int currentIndex = 0;
    private JPanel cardPanel;
    private JButton prevButton;
    private JButton nextButton;
    private JButton skipButton;

    public UserGuideWizard(JFrame parentFrame, String title, List<GuideCard> cards) {
        // The caller's list is copied, so later changes to it cannot shift the indices
        // NavigationListener relies on. With an empty list no card is added, both navigation
        // buttons end up disabled, and only skip or the window close can end the dialog.
        guideCards = new ArrayList<>(cards);
        // Modal, so the setVisible call in showGuide does not return until the dialog is disposed.
        guideDialog = new JDialog(parentFrame, title, true);
        guideDialog.setSize(700, 550);
        guideDialog.setLocationRelativeTo(parentFrame);
        guideDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // 主面板
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        // 卡片面板
        cardPanel = new JPanel(new CardLayout());
        for (GuideCard card : guideCards) {
            // The title is the CardLayout key that NavigationListener later passes to show(), so
            // titles should be distinct for each card to be reachable.
            cardPanel.add(createScaledCardComponent(card), card.getTitle());
        }

        // 添加到主面板
        mainPanel.add(cardPanel, BorderLayout.CENTER);

        // 控制面板
        JPanel controlPanel = new JPanel(new BorderLayout());
        // 跳过按钮
        skipButton = new JButton("跳过引导");
        // Skip disposes at once, whatever card is showing.
        skipButton.addActionListener(e -> guideDialog.dispose());
        controlPanel.add(skipButton, BorderLayout.WEST);

        // 导航按钮
        JPanel navPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 10));
        prevButton = new JButton("上一步");
        nextButton = new JButton("下一步");
        // The two listener instances differ only in the step they add to the shared currentIndex.
        prevButton.addActionListener(new NavigationListener(-1));
        nextButton.addActionListener(new NavigationListener(1));
        navPanel.add(prevButton);
        navPanel.add(nextButton);

        controlPanel.add(navPanel, BorderLayout.CENTER);
        mainPanel.add(controlPanel, BorderLayout.SOUTH);

        // 初始按钮状态
        updateButtonStates();

        // 添加到对话框
        guideDialog.add(mainPanel);
    }

    /**
     * Builds one card: a bold title at NORTH, and a content panel whose CENTER holds the
     * width-capped image label from createImageLabel and whose SOUTH holds the description, if
     * any.
     */
    private JPanel createScaledCardComponent(GuideCard card) {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        // 更明显的边框（使用复合边框）
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(200, 200, 200), 2), // 外边框
                BorderFactory.createEmptyBorder(15, 15, 15, 15) // 内边距
        ));
        panel.setBackground(Color.WHITE);

        // 标题
        JLabel titleLabel = new JLabel(card.getTitle(), SwingConstants.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 22));
        panel.add(titleLabel, BorderLayout.NORTH);

        // 内容区域
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));

        // 图片（最大宽度500）
        contentPanel.add(createImageLabel(card), BorderLayout.CENTER);

        // 描述文本
        if (card.getDescription() != null && !card.getDescription().isEmpty()) {
            JTextArea descArea = new JTextArea(card.getDescription());
            descArea.setEditable(false);
            descArea.setLineWrap(true);
            descArea.setWrapStyleWord(true);
            descArea.setFont(new Font("微软雅黑", Font.PLAIN, 14));
            // Matches the card's white background so the read-only text area does not stand out as
            // an input box.
            descArea.setBackground(panel.getBackground());
            // The scroll pane keeps a long description from pushing the image out of the card.
            contentPanel.add(new JScrollPane(descArea), BorderLayout.SOUTH);
        }

        panel.add(contentPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Returns a label holding the card's image, scaled down to at most 500 pixels wide with the
     * aspect ratio kept. Any exception while loading or scaling yields a text label naming the
     * path instead, and a null or empty path yields an empty label.
     */
    private JLabel createImageLabel(GuideCard card) {
        if (card.getImagePath() != null && !card.getImagePath().isEmpty()) {
            try {
                ImageIcon originalIcon = new ImageIcon(getClass().getResource(card.getImagePath()));
                Image originalImage = originalIcon.getImage();

                // 设置最大宽度为500
                int maxWidth = 500;
                int originalWidth = originalIcon.getIconWidth();
                int originalHeight = originalIcon.getIconHeight();

                // 计算新尺寸（保持宽高比）
                int newWidth, newHeight;
                // Only wider images are shrunk. For example, 1000x600 becomes 500 and 600/1000*500
                // = 300, so 500x300, while a 400x300 image keeps its size.
                if (originalWidth > maxWidth) {
                    newWidth = maxWidth;
                    // The height is computed in double and then truncated, so it can come out one
                    // pixel short of the exact ratio.
                    newHeight = (int) ((double) originalHeight / originalWidth * newWidth);
                } else {
                    newWidth = originalWidth;
                    newHeight = originalHeight;
                }

                // 创建缩放后的图片
                Image scaledImage = originalImage.getScaledInstance(
                        newWidth, newHeight, Image.SCALE_SMOOTH);

                // 创建新的ImageIcon并设置到JLabel
                ImageIcon scaledIcon = new ImageIcon(scaledImage);
                JLabel imageLabel = new JLabel(scaledIcon, SwingConstants.CENTER);
                imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
                return imageLabel;

            } catch (Exception e) {
                return new JLabel("图片加载失败: " + card.getImagePath(), SwingConstants.CENTER);
            }
        } else {
            // An empty label still fills the CENTER slot, so cards without images keep the same
            // layout structure.
            return new JLabel("", SwingConstants.CENTER);
        }
    }

    /**
     * Builds a panel that paints the card's image itself, applying the same 500-pixel width cap in
     * both paintComponent and getPreferredSize so the size it requests matches what it draws.
     */
    private JPanel createImagePanel(GuideCard card) {
        // 创建自定义的绘图面板
        return new JPanel() {
            private Image image;
            private int maxWidth = 500;

            {
                // This initializer runs while the anonymous panel is being constructed. A load
                // failure leaves image null, which both overrides below treat as the fallback
                // case.
                try {
                    ImageIcon icon = new ImageIcon(getClass().getResource(card.getImagePath()));
                    image = icon.getImage();
                } catch (Exception e) {
                    image = null;
                }
                setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
                setBackground(Color.WHITE);
            }

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (image != null) {
                    int width = image.getWidth(this);
                    int height = image.getHeight(this);

                    // 计算缩放比例
                    if (width > maxWidth) {
                        // For example, a 1000x800 image gives ratio 0.5 and is drawn at 500x400.
                        double ratio = (double) maxWidth / width;
                        width = maxWidth;
                        height = (int) (height * ratio);
                    }

                    // 居中绘制
                    int x = (getWidth() - width) / 2;
                    g.drawImage(image, x, 0, width, height, this);
                } else {
                    g.drawString("图片加载失败", 10, 20);
                }
            }

            @Override
            public Dimension getPreferredSize() {
                // Without an image the panel still asks for a 500x100 area, enough room for the
                // failure text drawn in paintComponent.
                if (image == null) return new Dimension(maxWidth, 100);

                int width = image.getWidth(this);
                int height = image.getHeight(this);

                if (width > maxWidth) {
                    double ratio = (double) maxWidth / width;
                    width = maxWidth;
                    height = (int) (height * ratio);
                }

                return new Dimension(width, height);
            }
        };
    }

    /**
     * Unlike createScaledCardComponent, this shows the image at full size. Without an image path,
     * the CENTER slot is left empty.
     */
    private JPanel createCardComponent(GuideCard card) {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        // 更明显的边框（使用复合边框）
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(200, 200, 200), 2), // 外边框
                BorderFactory.createEmptyBorder(15, 15, 15, 15) // 内边距
        ));
        panel.setBackground(Color.WHITE);

        // 标题
        JLabel titleLabel = new JLabel(card.getTitle(), SwingConstants.CENTER);
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 22));
        panel.add(titleLabel, BorderLayout.NORTH);

        // 内容区域
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));

        // 图片
        if (card.getImagePath() != null && !card.getImagePath().isEmpty()) {
            try {
                // The icon is used as loaded, so a large image can make the card wider than the
                // dialog.
                ImageIcon icon = new ImageIcon(getClass().getResource(card.getImagePath()));

                JLabel imageLabel = new JLabel(icon);
                imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
                contentPanel.add(imageLabel, BorderLayout.CENTER);
            } catch (Exception e) {
                // The failure text takes the image's place in CENTER, so the description still
                // appears below it.
                JLabel errorLabel = new JLabel("图片加载失败: " + card.getImagePath(), SwingConstants.CENTER);
                contentPanel.add(errorLabel, BorderLayout.CENTER);
            }
        }

        // 描述文本
        if (card.getDescription() != null && !card.getDescription().isEmpty()) {
            JTextArea descArea = new JTextArea(card.getDescription());
            descArea.setEditable(false);
            descArea.setLineWrap(true);
            descArea.setWrapStyleWord(true);
            descArea.setFont(new Font("微软雅黑", Font.PLAIN, 14));
            descArea.setBackground(panel.getBackground());
            contentPanel.add(new JScrollPane(descArea), BorderLayout.SOUTH);
        }

        panel.add(contentPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Sets the buttons from currentIndex. With 3 cards: at index 0 previous is disabled; at index
     * 2 next reads "完成" and stays enabled, so pressing it moves the index to 3, which closes the
     * dialog.
     */
    private void updateButtonStates() {
        prevButton.setEnabled(currentIndex > 0);
        // 最后一页按钮显示为"完成"，仍需可点击以关闭引导
        nextButton.setEnabled(currentIndex < guideCards.size());
        nextButton.setText(currentIndex == guideCards.size() - 1 ? "完成" : "下一步");
    }

    /**
     * Changes the outer currentIndex, so both instances act on the same position and must run on
     * the event dispatch thread, as Swing action events do.
     */
    private class NavigationListener implements ActionListener {
        private int direction;

        public NavigationListener(int direction) {
            this.direction = direction;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The step is applied before any check. Previous is disabled at index 0, so button
            // clicks never drive the index below 0.
            currentIndex += direction;

            // Reaching the size only happens from next on the last card, the one labeled "完成", so
            // this is how finishing closes the dialog without changing cards or button states.
            if (currentIndex >= guideCards.size()) {
                // 完成引导
                guideDialog.dispose();
                return;
            }

            // 切换到对应卡片
            CardLayout layout = (CardLayout) cardPanel.getLayout();
            // The card is found by its title, the same key used when it was added in the
            // constructor.
            layout.show(cardPanel, guideCards.get(currentIndex).getTitle());

            // 更新按钮状态
            updateButtonStates();
        }
    }

    public void showGuide() {
        // Blocks the caller until the modal dialog is disposed by skip, finishing or the window's
        // close button.
        guideDialog.setVisible(true);
    }

    // 引导卡片数据类
    public static class GuideCard {
        /**
         * Shown as the heading and also used as the CardLayout key for the card.
         */
        private String title;
        private String description;
        /**
         * A classpath resource path; a leading slash makes Class.getResource resolve it from the
         * classpath root rather than from this class's package.
         */
        private String imagePath; // 图片资源路径

        public GuideCard(String title, String description, String imagePath) {
            this.title = title;
            this.description = description;
            this.imagePath = imagePath;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    /**
     * Opens the application's built-in guide of 15 cards, parented to App.mainFrame so the dialog
     * is centered on it.
     */
    public static void showGuaide(){
        // Deferred to the event dispatch thread, so this can be called from any thread and returns
        // before the guide appears.
        SwingUtilities.invokeLater(() -> {
            // 创建引导卡片
            List<GuideCard> cards = new ArrayList<>();
            cards.add(new GuideCard("开始引导",
                    "欢迎使用本应用程序\n快速解析监控链接直接点击这个按钮",
                    "/assets/guideImage/一号萝卜解析功能.png"));
            cards.add(new GuideCard("解析参数",
                    "当你熟悉录制肯定会根据需求调整录制参数",
                    "/assets/guideImage/解析页面参数说明.png"));
            cards.add(new GuideCard("基础配置",
                    "对于本程序，肯定有小伙伴想要一些特别的配置，比如最小化程序、开机自启、字体大小等",
                    "/assets/guideImage/一号萝卜基础设置.png"));
            cards.add(new GuideCard("高级设置",
                    "对于录制保存目录，以及目录命名格式、文件命名格式我们也支持自定义",
                    "/assets/guideImage/一号萝卜高级设置.png"));
            cards.add(new GuideCard("通知设置",
                    "通知肯定是需要的，这样主播上线就能第一时间收到",
                    "/assets/guideImage/一号萝卜通知设置.png"));
            cards.add(new GuideCard("上传设置",
                    "录制完马上上传到网盘并且删除本地文件，这对于节省本地磁盘空间是利好",
                    "/assets/guideImage/一号萝卜上传设置.png"));
            cards.add(new GuideCard("工具箱",
                    "这里有一些常用工具，比如音视频合并、视频片段合并、转mp4封装、弹幕合并等",
                    "/assets/guideImage/一号萝卜工具箱.png"));
            cards.add(new GuideCard("登录",
                    "在解析快手直播、漂漂直播时你可能需要需要我们的云解析服务，购买后来这里登录即可自动使用",
                    "/assets/guideImage/一号萝卜登录.png"));
            cards.add(new GuideCard("实用教程",
                    "在解析淘宝直播、soop19+直播时你需要获取直播，在火狐浏览器登录对应网站账号后点击这个按钮即可快速获取cookie",
                    "/assets/guideImage/一号萝卜获取cookie.png"));
            cards.add(new GuideCard("弹幕解析",
                    "我们也支持弹幕解析，在这里你能录制抖音、快手、斗鱼等平台的直播",
                    "/assets/guideImage/一号萝卜弹幕按钮.png"));
            cards.add(new GuideCard("弹幕输出设置",
                    "弹幕支持配置输出内容格式",
                    "/assets/guideImage/一号萝卜弹幕输出设置.png"));
            cards.add(new GuideCard("嗅探",
                    "如果你需要录制视频号的视频，那么请使用嗅探方式",
                    "/assets/guideImage/一号萝卜直播嗅探.png"));
            cards.add(new GuideCard("嗅探设置",
                    "嗅探一定要点击教程，里面会教你安装证书，否则嗅探不出内容",
                    "/assets/guideImage/一号萝卜嗅探功能安装https.png"));
            cards.add(new GuideCard("网络测试",
                    "当你在录制tiktok、youtube等海外站点时可能需要配置你的vpn来达到全局代理或者叫tun代理模式\n你可以来这里检查软件是否能访问外海网站，不要以为你的浏览器能访问软件就也可以，请以实际测试为准",
                    "/assets/guideImage/一号萝卜网络测试.png"));
            cards.add(new GuideCard("帮助",
                    "最后，当你遇到问题后请先到帮助看看有没有能帮到你的，如果你需要我们的远程协助，请进群联系我们，感谢您的使用！",
                    "/assets/guideImage/一号萝卜帮助.png"));

            // 创建并显示引导
            UserGuideWizard wizard = new UserGuideWizard(App.mainFrame, "用户入门引导", cards);
            // The modal dialog blocks here, inside the queued task, until the guide is closed.
            wizard.showGuide();
        });
    }

    // 主程序入口
    public static void main(String[] args) {
        // Standalone demo that opens a test frame with a button that launches a four-card guide.
        SwingUtilities.invokeLater(() -> {
            try {
                // Set before any component is created so every component picks up the system look.
                // On failure the stack trace is printed and the default look stays in use.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 创建主框架
            JFrame mainFrame = new JFrame("我的应用程序");
            mainFrame.setSize(800, 600);
            mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            mainFrame.setLocationRelativeTo(null);

            // 创建开始引导按钮
            JButton showGuideBtn = new JButton("显示用户引导");
            // Each click builds a new wizard, so every run starts again at the first card.
            showGuideBtn.addActionListener(e -> {
                // 创建引导卡片
                List<GuideCard> cards = new ArrayList<>();
                cards.add(new GuideCard("开始登录",
                        "欢迎使用本应用程序\n第一步当然是先登录账号啦！",
                        "/assets/guideImage/登录.png"));
                cards.add(new GuideCard("解析视频",
                        "点击这个按钮就能解析单个视频啦！",
                        "/assets/guideImage/解析按钮.png"));
                cards.add(new GuideCard("批量解析",
                        "点击这个按钮就能批量提取用户主页、播放列表、用户收藏、搜索等\nVery Very 强大",
                        "/assets/guideImage/批量解析按钮.png"));
                cards.add(new GuideCard("下拉列表",
                        "这里有一些不那么重要的功能，比如内置嗅探，外置嗅探等",
                        "/assets/guideImage/下拉列表.png"));

                UserGuideWizard wizard = new UserGuideWizard(mainFrame, "用户入门引导", cards);
                wizard.showGuide();
            });

            // Added without a constraint, so the button goes to the content pane's CENTER and
            // fills the frame.
            mainFrame.add(showGuideBtn);
            mainFrame.setVisible(true);
        });
    }
}
