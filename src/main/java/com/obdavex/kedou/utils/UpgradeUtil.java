/*
 * Handles version checks and local database upgrades, both driven by a version summary JSON whose
 * versionIndex field is itself JSON text mapping each version string to its position in
 * versionDetailList. checkUpdate fetches the remote summary and, when it names a newer version
 * than UiConsts.APP_VERSION, shows an UpdateInfoDialog with the notes of each later entry;
 * initCheck suppresses the timeout and already-latest messages. smoothUpgrade compares APP_VERSION
 * with the version recorded in the app config, runs the upgrade SQL scripts between the two
 * indexes, and records the new version only if database initialisation succeeded and no script
 * failed with an error it does not skip.
 */
package com.obdavex.kedou.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.obdavex.client.container.HostContainer;
import com.obdavex.client.enums.LocaleEnum;
import com.obdavex.client.model.VersionSummary;
import com.obdavex.client.util.MybatisUtil;
import com.obdavex.kedou.App;
import com.obdavex.kedou.UiConsts;
import com.obdavex.kedou.gui.dialog.UpdateInfoDialog;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeUtil {

    private static final Logger log = LoggerFactory.getLogger(UpgradeUtil.class);

    /**
     * Evaluated once when the class loads, using the language index as a position in
     * LocaleEnum.values(), so a later language change does not reach these messages until restart.
     */
    private static final ResourceBundle res = ResourceBundle.getBundle("client", LocaleEnum.values()[App.config.getLanguageSelected()].getLocale());

    static HostContainer hostContainer = HostContainer.getINSTANCE();

    public static void checkUpdate(boolean initCheck) throws IOException {
        String currentVersion = UiConsts.APP_VERSION;
        // The returned string is fetched as is, so it serves as the complete summary URL.
        String host = hostContainer.selectOneValidUpdateHost("/live-version_summary.json");
        String versionSummaryJsonContent = HttpUtil.get(host);
        if (StrUtil.isEmpty(versionSummaryJsonContent) && !initCheck) {
            JOptionPane.showMessageDialog(App.mainFrame, "time out!", res.getString("netException"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // A 404 body on any check, or an empty body on the startup check, ends silently.
        if (StrUtil.isEmpty(versionSummaryJsonContent) || versionSummaryJsonContent.contains("404: Not Found")) {
            return;
        }
        versionSummaryJsonContent = versionSummaryJsonContent.replace("\n", "");
        VersionSummary versionSummary = JSONUtil.toBean(versionSummaryJsonContent, VersionSummary.class);
        String newVersion = versionSummary.getCurrentVersion();
        String versionIndexJsonContent = versionSummary.getVersionIndex();
        // Index values are strings parsed below; a version absent from the map makes parseInt fail
        // with NumberFormatException.
        Map<String, String> versionIndexMap = JSONUtil.toBean(versionIndexJsonContent, Map.class);
        List<VersionSummary.Version> versionDetailList = versionSummary.getVersionDetailList();
        if (StrUtil.compareVersion(newVersion, currentVersion) > 0) {
            int currentVersionIndex = Integer.parseInt(versionIndexMap.get(currentVersion));
            StringBuilder versionLogBuilder = new StringBuilder("<h1>%s</h1>".formatted(res.getString("foundNewVersion")));
            // Relies on versionDetailList being ordered by index; with current index 3 and six
            // entries, entries 4 and 5 are listed.
            for (int i = currentVersionIndex + 1; i < versionDetailList.size(); i++) {
                VersionSummary.Version version = versionDetailList.get(i);
                versionLogBuilder.append("<h2>").append(version.getVersion()).append("</h2>");
                versionLogBuilder.append("<b>").append(version.getTitle()).append("</b><br/>");
                // The regex matches a newline character, so a log a, newline, b becomes
                // <p>a</p><p>b</p>.
                versionLogBuilder.append("<p>").append(version.getLog().replaceAll("\\n", "</p><p>")).append("</p>");
            }
            String versionLog = versionLogBuilder.toString();
            UpdateInfoDialog updateInfoDialog = new UpdateInfoDialog();
            updateInfoDialog.setHtmlText(versionLog);
            updateInfoDialog.setNewVersion(newVersion);
            updateInfoDialog.pack();
            updateInfoDialog.setVisible(true);
        } else if (!initCheck) {
            JOptionPane.showMessageDialog(App.mainFrame, res.getString("nowIsLatestVersion"), res.getString("congratulation"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public static void smoothUpgrade() {
        // 更新版本信息
        String currentVersion = UiConsts.APP_VERSION;
        String beforeVersion = App.config.getBeforeVersion();
        // Runs only when the running version is strictly newer than the recorded one, so later
        // starts of the same version return here.
        if (StrUtil.compareVersion(currentVersion, beforeVersion) <= 0) {
            return;
        }
        log.info("平滑升级开始");
        try {
            MybatisUtil.initDbFile();
        } catch (Exception e) {
            log.error("执行平滑升级时先执行db_init.sql操作失败", e);
            // The recorded version stays unchanged, so the whole upgrade is tried again on the
            // next start.
            return;
        }
        // Read from the classpath, like the upgrade scripts, not from the network.
        String versionSummaryJsonContent = FileUtil.readString(UiConsts.class.getResource("/live-version_summary.json"), "UTF-8");
        versionSummaryJsonContent = versionSummaryJsonContent.replace("\n", "");
        VersionSummary versionSummary = JSONUtil.toBean(versionSummaryJsonContent, VersionSummary.class);
        String versionIndex = versionSummary.getVersionIndex();
        Map<String, String> versionIndexMap = JSONUtil.toBean(versionIndex, Map.class);
        int currentVersionIndex = Integer.parseInt(versionIndexMap.get(currentVersion));
        int beforeVersionIndex = Integer.parseInt(versionIndexMap.get(beforeVersion));
        log.info("旧版本{}", beforeVersion);
        log.info("当前版本{}", currentVersion);
        // With before index 2 and current index 5 this runs 3.sql, 4.sql and 5.sql; an index with
        // no script is skipped.
        for (int i = beforeVersionIndex + 1; i <= currentVersionIndex; i++) {
            log.info("更新版本索引{}开始", i);
            String sqlFile = "/upgrade/" + i + ".sql";
            URL sqlFileUrl = UiConsts.class.getResource(sqlFile);
            if (sqlFileUrl != null) {
                String sql = FileUtil.readString(sqlFileUrl, "UTF-8");
                try {
                    MybatisUtil.executeSql(sql);
                } catch (SQLException e) {
                    log.error("执行索引为{}的版本对应的sql时异常", i, e);
                    // Errors mentioning duplicate column or constraint are logged and skipped, so
                    // scripts that already took effect before a failed run can run again; any
                    // other error stops here without recording the version.
                    if (!e.getMessage().contains("duplicate column") && !e.getMessage().contains("constraint")) {
                        // 出现异常，停止执行后续补丁
                        return;
                    }
                }
            }
            log.info("更新版本索引{}结束", i);
        }
        // Reached only after every index is processed, which ends the retries on later starts.
        App.config.setBeforeVersion(currentVersion);
        App.config.save();
        log.info("平滑升级结束");
    }

}
