package com.obdavex.client.util;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.setting.dialect.Props;

import com.obdavex.kedou.UiConsts;
import com.obdavex.kedou.gui.browser.model.BrowserConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * 配置信息：保存在 &lt;user.home&gt;/.OneRecord/config.properties
 */
public class ConfigUtil {

    private static volatile ConfigUtil instance;

    private final String configDir;
    private final File configFile;
    private final Props props;

    private ConfigUtil() {
        configDir = System.getProperty("user.home") + File.separator + ".OneRecord";
        configFile = FileUtil.file(configDir, "config.properties");
        FileUtil.touch(configFile);
        props = new Props(configFile, StandardCharsets.UTF_8);
        FileUtil.mkdir(getSaveFilePath());
        FileUtil.mkdir(getLogFilePath());
    }

    public static ConfigUtil getInstance() {
        if (instance == null) {
            synchronized (ConfigUtil.class) {
                if (instance == null) {
                    instance = new ConfigUtil();
                }
            }
        }
        return instance;
    }

    public synchronized void save() {
        props.store(configFile.getAbsolutePath());
    }

    public String getProps(String key) {
        return props.getProperty(key);
    }

    public void setProps(String key, Object value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, String.valueOf(value));
        }
    }

    private String getStr(String key, String defaultValue) {
        return StrUtil.blankToDefault(getProps(key), defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        return props.getInt(key, defaultValue);
    }

    private boolean getBool(String key, boolean defaultValue) {
        return props.getBool(key, defaultValue);
    }

    /**
     * 程序数据目录：配置文件、数据库、日志、临时文件、历史与备份都在这里
     */
    public String getConfigDir() {
        return configDir;
    }

    public String getSettingFilePath() {
        return configFile.getAbsolutePath();
    }

    public String getLogFilePath() {
        return configDir + File.separator + "logs";
    }

    public int getLanguageSelected() {
        return getInt("languageSelected", 0);
    }

    public void setLanguageSelected(int languageSelected) {
        setProps("languageSelected", languageSelected);
    }

    public String getTheme() {
        return getStr("theme", "Flat Darcula");
    }

    public void setTheme(String theme) {
        setProps("theme", theme);
    }

    public String getFont() {
        return getStr("font", "Dialog");
    }

    public void setFont(String font) {
        setProps("font", font);
    }

    public int getFontSize() {
        return getInt("fontSize", 12);
    }

    public void setFontSize(int fontSize) {
        setProps("fontSize", fontSize);
    }

    public boolean isDefaultMaxWindow() {
        return getBool("defaultMaxWindow", false);
    }

    public void setDefaultMaxWindow(boolean defaultMaxWindow) {
        setProps("defaultMaxWindow", defaultMaxWindow);
    }

    public boolean isAutoCheckUpdate() {
        return getBool("autoCheckUpdate", true);
    }

    public void setAutoCheckUpdate(boolean autoCheckUpdate) {
        setProps("autoCheckUpdate", autoCheckUpdate);
    }

    public boolean isUnifiedBackground() {
        return getBool("unifiedBackground", false);
    }

    public void setUnifiedBackground(boolean unifiedBackground) {
        setProps("unifiedBackground", unifiedBackground);
    }

    public boolean isPassGuide() {
        return getBool("passGuide", false);
    }

    public void setPassGuide(boolean passGuide) {
        setProps("passGuide", passGuide);
    }

    public boolean getAgree() {
        return getBool("agree", false);
    }

    public void setAgree() {
        setProps("agree", true);
    }

    public boolean isLogin() {
        return StrUtil.isNotBlank(getLoginToken());
    }

    public String getLoginToken() {
        return getProps("loginToken");
    }

    public void setLoginToken(String loginToken) {
        setProps("loginToken", loginToken);
        save();
    }

    public String getSaveFilePath() {
        return getStr("saveFilePath", System.getProperty("user.home") + File.separator + "OneRecord");
    }

    public void setSaveFilePath(String saveFilePath) {
        setProps("saveFilePath", saveFilePath);
    }

    public String getLastSelectPath() {
        return getStr("lastSelectPath", System.getProperty("user.home"));
    }

    public void setLastSelectPath(String lastSelectPath) {
        setProps("lastSelectPath", lastSelectPath);
        save();
    }

    public int getClearFileSelect() {
        return getInt("clearFileSelect", 0);
    }

    public void setClearFileSelect(int clearFileSelect) {
        setProps("clearFileSelect", clearFileSelect);
    }

    public String getPlayerName() {
        return getStr("playerName", "ffplay");
    }

    public void setPlayerName(String playerName) {
        setProps("playerName", playerName);
    }

    public String getPlayerPath() {
        return getProps("playerPath");
    }

    public void setPlayerPath(String playerPath) {
        setProps("playerPath", playerPath);
    }

    public boolean isRecordLatestSelect() {
        return getBool("recordLatestSelect", false);
    }

    public void setRecordLatestSelect(boolean recordLatestSelect) {
        setProps("recordLatestSelect", recordLatestSelect);
    }

    public Integer getSegmentMinute() {
        return props.getInt("segmentMinute");
    }

    public void setSegmentMinute(Integer segmentMinute) {
        setProps("segmentMinute", segmentMinute);
    }

    public boolean isResolutionCheck() {
        return getBool("resolutionCheck", false);
    }

    public void setResolutionCheck(boolean resolutionCheck) {
        setProps("resolutionCheck", resolutionCheck);
    }

    public String getCaFilePath() {
        return getStr("caFilePath", configDir + File.separator + "ca" + File.separator + "ca.crt");
    }

    /**
     * 上次运行的版本，新安装即当前版本
     */
    public String getBeforeVersion() {
        return getStr("beforeVersion", UiConsts.APP_VERSION);
    }

    public void setBeforeVersion(String beforeVersion) {
        setProps("beforeVersion", beforeVersion);
    }

    public String getAliyunpanToolPath() {
        return getProps("aliyunpanToolPath");
    }

    public void setAliyunpanToolPath(String aliyunpanToolPath) {
        setProps("aliyunpanToolPath", aliyunpanToolPath);
    }

    public String getAliyunpanUsername() {
        return getProps("aliyunpanUsername");
    }

    public void setAliyunpanUsername(String aliyunpanUsername) {
        setProps("aliyunpanUsername", aliyunpanUsername);
    }

    public String getBaiduyunpanToolPath() {
        return getProps("baiduyunpanToolPath");
    }

    public void setBaiduyunpanToolPath(String baiduyunpanToolPath) {
        setProps("baiduyunpanToolPath", baiduyunpanToolPath);
    }

    public boolean isCookieCallbackHttpEnabled() {
        return getBool("cookieCallbackHttpEnabled", false);
    }

    public void setCookieCallbackHttpEnabled(boolean enabled) {
        setProps("cookieCallbackHttpEnabled", enabled);
    }

    public int getCookieCallbackHttpPort() {
        return getInt("cookieCallbackHttpPort", 18765);
    }

    public void setCookieCallbackHttpPort(int port) {
        setProps("cookieCallbackHttpPort", port);
    }

    public String getCookieCallbackPath() {
        return getStr("cookieCallbackPath", "/api/monitor/cookie/callback");
    }

    public void setCookieCallbackPath(String path) {
        setProps("cookieCallbackPath", path);
    }

    public String getCookieCallbackPublicHost() {
        return getProps("cookieCallbackPublicHost");
    }

    public void setCookieCallbackPublicHost(String publicHost) {
        setProps("cookieCallbackPublicHost", publicHost);
    }

    public String getCookieCallbackUsername() {
        return getProps("cookieCallbackUsername");
    }

    public void setCookieCallbackUsername(String username) {
        setProps("cookieCallbackUsername", username);
    }

    public String getCookieCallbackPassword() {
        return getProps("cookieCallbackPassword");
    }

    public void setCookieCallbackPassword(String password) {
        setProps("cookieCallbackPassword", password);
    }

    public String getCookieCallbackSecret() {
        return getProps("cookieCallbackSecret");
    }

    public void setCookieCallbackSecret(String secret) {
        setProps("cookieCallbackSecret", secret);
    }

    public String getCookieCallbackHeaders() {
        return getProps("cookieCallbackHeaders");
    }

    public void setCookieCallbackHeaders(String headers) {
        setProps("cookieCallbackHeaders", headers);
    }

    public boolean isNotifyEnabled() {
        return getBool("notifyEnabled", false);
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        setProps("notifyEnabled", notifyEnabled);
    }

    public String getNotifyWebhookUrl() {
        return getStr("notifyWebhookUrl", "");
    }

    public void setNotifyWebhookUrl(String notifyWebhookUrl) {
        setProps("notifyWebhookUrl", notifyWebhookUrl);
    }

    /** 嗅探浏览器的可执行文件，default 为自动查找系统中的浏览器 */
    public String getBrowserPath() {
        return getStr("browserPath", BrowserConstants.DEFAULT_BROWSER);
    }

    public void setBrowserPath(String browserPath) {
        setProps("browserPath", browserPath);
    }

    public String getDanmakuFontName() {
        return getStr("danmakuFontName", "Microsoft YaHei");
    }

    public void setDanmakuFontName(String danmakuFontName) {
        setProps("danmakuFontName", danmakuFontName);
    }

    public int getDanmakuFontSize() {
        return getInt("danmakuFontSize", 40);
    }

    public void setDanmakuFontSize(int danmakuFontSize) {
        setProps("danmakuFontSize", danmakuFontSize);
    }

    public int getDanmakuScrollSecond() {
        return getInt("danmakuScrollSecond", 10);
    }

    public void setDanmakuScrollSecond(int danmakuScrollSecond) {
        setProps("danmakuScrollSecond", danmakuScrollSecond);
    }

    public int getDanmakuOpacity() {
        return getInt("danmakuOpacity", 80);
    }

    public void setDanmakuOpacity(int danmakuOpacity) {
        setProps("danmakuOpacity", danmakuOpacity);
    }

    public boolean isDanmakuToAss() {
        return getBool("danmakuToAss", true);
    }

    public void setDanmakuToAss(boolean danmakuToAss) {
        setProps("danmakuToAss", danmakuToAss);
    }

    public boolean isDanmakuToJson() {
        return getBool("danmakuToJson", true);
    }

    public void setDanmakuToJson(boolean danmakuToJson) {
        setProps("danmakuToJson", danmakuToJson);
    }

    /** 先于内置地址尝试的服务地址（如 http://127.0.0.1:18080），用于登录和更新 */
    public String getServerHost() {
        return getProps("serverHost");
    }

    public boolean isUploadEnabled() {
        return getBool("uploadEnabled", false);
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        setProps("uploadEnabled", uploadEnabled);
    }

    /** aliyunpan 或 baiduyunpan */
    public String getUploadTarget() {
        return getStr("uploadTarget", "aliyunpan");
    }

    public void setUploadTarget(String uploadTarget) {
        setProps("uploadTarget", uploadTarget);
    }

    public String getUploadDir() {
        return getStr("uploadDir", "/OneRecord");
    }

    public void setUploadDir(String uploadDir) {
        setProps("uploadDir", uploadDir);
    }

    public boolean isProxyEnabled() {
        return getBool("proxyEnabled", false);
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        setProps("proxyEnabled", proxyEnabled);
    }

    public String getProxyHost() {
        return getStr("proxyHost", "127.0.0.1");
    }

    public void setProxyHost(String proxyHost) {
        setProps("proxyHost", proxyHost);
    }

    public int getProxyPort() {
        return getInt("proxyPort", 7890);
    }

    public void setProxyPort(int proxyPort) {
        setProps("proxyPort", proxyPort);
    }

}
