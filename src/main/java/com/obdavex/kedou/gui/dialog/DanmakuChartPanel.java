/*
 * Swing panel that wraps a JFreeChart XY line chart of four counts per time point: danmaku, gifts,
 * likes and room entries, plotted against seconds. Callers load history in bulk through
 * initializeData or append live samples through addDataPoint. Those two methods, clearData and the
 * visibility toggle all apply their series changes on the Swing event thread through invokeLater,
 * so they may be called from other threads.
 */
package com.obdavex.kedou.gui.dialog;

import com.obdavex.common.model.DanmakuStatisticItem;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class DanmakuChartPanel extends JPanel {

    private final XYSeries danmakuSeries;
    private final XYSeries enterSeries;

    private final XYSeries giftSeries;

    private final XYSeries likeSeries;

    private final JFreeChart chart;

    /**
     * Shared by the legend and both axes; the title uses its own bold 18-point font.
     */
    private final Font font = new Font("Microsoft YaHei", Font.PLAIN, 14);

    public DanmakuChartPanel() {
        // 初始化数据系列
        danmakuSeries = new XYSeries("弹幕");
        enterSeries = new XYSeries("进入直播间");
        giftSeries = new XYSeries("礼物");
        likeSeries = new XYSeries("点赞");

        // 创建数据集
        XYSeriesCollection dataset = new XYSeriesCollection();
        // The order in which series are added fixes their renderer indexes: 0 danmaku, 1 gift, 2
        // like, 3 enter. This differs from the field order, and setDanmakuSeriesVisible takes
        // these indexes.
        dataset.addSeries(danmakuSeries);
        dataset.addSeries(giftSeries);
        dataset.addSeries(likeSeries);
        dataset.addSeries(enterSeries);

        // 创建图表
        chart = ChartFactory.createXYLineChart(
                "弹幕信息统计",  // 图表标题
                "时间 (秒)",     // X轴标签
                "数量",          // Y轴标签
                dataset               // 数据集
        );

        // Must run after the chart exists, since it reads the chart's title, legend and plot.
        setupChineseFont();

        // 设置布局
        setLayout(new BorderLayout());

        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(true);
        add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Points are added with notify set to false, so no change event is raised per point. A single
     * change event is fired on the danmaku series once the loop ends.
     */
    public void initializeData(List<DanmakuStatisticItem> dataList) {
        SwingUtilities.invokeLater(() -> {
            for (DanmakuStatisticItem item : dataList) {
                double t = item.getDuration().getSeconds();
                danmakuSeries.add(t, item.getDanmakuCount(), false);
                enterSeries.add(t, item.getEnterCount(), false);
                giftSeries.add(t, item.getGiftCount(), false);
                likeSeries.add(t, item.getLikeCount(), false);
            }
            danmakuSeries.fireSeriesChanged();
        });
    }

    /**
     * The counts are read on the calling thread, so the deferred task only captures plain doubles.
     * Each add notifies listeners, which redraws the chart for every point.
     */
    public void addDataPoint(DanmakuStatisticItem item) {
        double t = item.getDuration().getSeconds();
        double danmaku = item.getDanmakuCount();
        double enter = item.getEnterCount();
        double gift = item.getGiftCount();
        double like = item.getLikeCount();
        SwingUtilities.invokeLater(() -> {
            danmakuSeries.add(t, danmaku);
            giftSeries.add(t, gift);
            likeSeries.add(t, like);
            enterSeries.add(t, enter);
        });
    }

    /**
     * 自动调整时间轴范围
     */
    private void autoAdjustDomainRange(double currentX, double windowSeconds) {
        XYPlot plot = (XYPlot) chart.getPlot();
        ValueAxis domainAxis = plot.getDomainAxis();

        // 设置新的时间轴范围
        domainAxis.setRange(currentX - windowSeconds, currentX + 5);
    }

    // 设置中文字体支持
    private void setupChineseFont() {
        // 设置标题字体
        chart.getTitle().setFont(new Font("Microsoft YaHei", Font.BOLD, 18));

        // 设置图例字体
        if (chart.getLegend() != null) {
            chart.getLegend().setItemFont(font);
        }

        // 设置坐标轴字体
        XYPlot plot = (XYPlot) chart.getPlot();
        ValueAxis domainAxis = plot.getDomainAxis();
        ValueAxis rangeAxis = plot.getRangeAxis();

        // 设置轴标签字体
        domainAxis.setLabelFont(font);
        domainAxis.setTickLabelFont(font);

        rangeAxis.setLabelFont(font);
        rangeAxis.setTickLabelFont(font);
    }

    public void clearData() {
        SwingUtilities.invokeLater(() -> {
            danmakuSeries.clear();
            enterSeries.clear();
            giftSeries.clear();
            likeSeries.clear();
        });
    }

    /**
     * index is the dataset position listed at the addSeries calls. The renderer is the plot's
     * primary one.
     */
    public void setDanmakuSeriesVisible(boolean visible, int index) {
        SwingUtilities.invokeLater(() -> {
            XYPlot plot = (XYPlot) chart.getPlot();
            XYItemRenderer renderer = plot.getRenderer();
            renderer.setSeriesVisible(index, visible);
        });
    }
}
