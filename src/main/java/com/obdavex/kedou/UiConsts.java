package com.obdavex.kedou;

import com.obdavex.client.enums.LocaleEnum;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * ui界面变量
 */
public class UiConsts {
    /**
     * The locale is fixed when this class first loads, and that reads App.config. A language
     * change therefore takes effect only after a restart, and App's static block must already have
     * run.
     */
    private static final ResourceBundle res = ResourceBundle.getBundle("client", LocaleEnum.values()[App.config.getLanguageSelected()].getLocale());
    /**
     * app名称
     */
    public static final String APP_NAME = res.getString("downloaderName");

    /**
     * app版本
     */
    public static final String APP_VERSION = "v1.7.1";

    /**
     * As a compile-time constant, this is inlined wherever it is used, so reading it does not
     * initialize this class or load the bundle.
     */
    public static final String APP_EN_NAME = "OneRecord";

    /**
     * 客户端地址，代表了正式服务
     */
    public static final List<String> clientList = Arrays.asList("https://www.primary-site.example", "https://www.mirror-site.example");

    /**
     * 更新
     */
    public static final List<String> updateClientList = Arrays.asList("https://client.update-site.example/update");

    /**
     * 表格默认行高
     */
    public static final int TABLE_ROW_HEIGHT = 36;

    /**
     * 官网地址
     */
    public static final String OFFICE_SITE = "https://official-site.example";

    /**
     * 文件分隔符
     */
    public static String SEPARATE_FLAG = "->";


    /**
     * This is a compile-time constant, so branches on it are fixed at build time.
     */
    public static final boolean win7Version = false;

    /**
     * logo
     */
    public static final Image IMAGE_LOGO_1024 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/1024x1024.png"));
    public static final Image IMAGE_LOGO_512 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/512x512.png"));
    public static final Image IMAGE_LOGO_256 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/256x256.png"));
    public static final Image IMAGE_LOGO_128 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/128x128.png"));
    public static final Image IMAGE_LOGO_96 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/96x96.png"));
    /**
     * This is the tray icon image. The tray scales it with setImageAutoSize.
     */
    public static final Image IMAGE_LOGO_64 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/64x64.png"));
    public static final Image IMAGE_LOGO_32 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/32x32.png"));
    public static final Image IMAGE_LOGO_24 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/32x32.png"));
    public static final Image IMAGE_LOGO_16 = Toolkit.getDefaultToolkit().getImage(UiConsts.class.getResource("/icon/logo/16x16.png"));

    // http相关接口
    public static final String CHECK_VERSION_URL = "/live-version_summary.json";
    public static final String DOWNLOAD_LINK_INFO_URL = "/live-download_link.json";
    /**
     * 相关页面
     */
    public static final String DOWNLOAD_PAGE = "/downloader";
    public static final String MESSAGE_PAGE = "/message";
    public static final String GET_COOKIE = "/article/getCookie/";
    /**
     * These start with "?" or "/" and are query strings or paths, not full addresses.
     */
    public static final String REDIRECT_REGISTER = "?sign=0";
    public static final String TUTORIAL_PAGE = "/article/pc-client-tutorial/";
    public static final String HOST_LIST_PAGE = "/?website=1";

}
