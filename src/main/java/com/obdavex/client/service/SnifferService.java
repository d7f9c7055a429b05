package com.obdavex.client.service;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.RuntimeUtil;

import com.obdavex.client.model.SnifferItemModel;
import com.obdavex.client.util.ConfigUtil;
import com.obdavex.client.util.SystemUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.littleshoot.proxy.HttpFilters;
import org.littleshoot.proxy.HttpFiltersSourceAdapter;
import org.littleshoot.proxy.HttpProxyServer;
import org.littleshoot.proxy.impl.DefaultHttpProxyServer;
import org.littleshoot.proxy.mitm.Authority;
import org.littleshoot.proxy.mitm.CertificateSniffingMitmManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;

/**
 * 嗅探代理：本地 HTTP 代理（HTTPS 由中间人证书解密），把每个请求的地址和请求头交给调用方
 */
public class SnifferService {
    private static final Logger log = LoggerFactory.getLogger(SnifferService.class);
    /** 证书主题，与嗅探窗口检查证书时用的一致 */
    private static final String CA_NAME = "OneRecord";
    private static final int PORT = 9999;
    private static final String INTERNET_SETTINGS = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

    /**
     * 在 port 上启动代理，future 完成（或取消）时停止；根证书写到 caFilePath
     */
    public static CompletableFuture<Void> startSniffer(int port, Consumer<SnifferItemModel> consumer) throws Exception {
        HttpProxyServer server = DefaultHttpProxyServer.bootstrap().withPort(port)
                .withManInTheMiddle(createCa())
                .withFiltersSource(new HttpFiltersSourceAdapter() {
                    @Override
                    public HttpFilters filterRequest(HttpRequest request, ChannelHandlerContext ctx) {
                        if (!HttpMethod.CONNECT.equals(request.getMethod())) {
                            report(request, consumer);
                        }
                        return super.filterRequest(request, ctx);
                    }
                }).start();
        CompletableFuture<Void> future = new CompletableFuture<>();
        future.whenComplete((v, e) -> server.abort());
        return future;
    }

    /**
     * 根证书（首次使用时生成）写到 caFilePath，返回用它签发站点证书的中间人管理器
     */
    public static CertificateSniffingMitmManager createCa() throws Exception {
        File caFile = new File(ConfigUtil.getInstance().getCaFilePath());
        Authority authority = new Authority(FileUtil.mkdir(caFile.getParentFile()), FileUtil.mainName(caFile),
                CA_NAME.toCharArray(), CA_NAME, CA_NAME, CA_NAME, CA_NAME, CA_NAME);
        CertificateSniffingMitmManager mitmManager = new CertificateSniffingMitmManager(authority);
        File pem = authority.aliasFile(".pem");
        if (!pem.equals(caFile)) {
            FileUtil.copy(pem, caFile, true);
        }
        return mitmManager;
    }

    private static void report(HttpRequest request, Consumer<SnifferItemModel> consumer) {
        Map<String, String> headers = new LinkedHashMap<>();
        request.headers().forEach(entry -> headers.put(entry.getKey(), entry.getValue()));
        // 解密后的 HTTPS 请求只带路径
        String uri = request.getUri();
        String url = uri.startsWith("/") ? "https://" + request.headers().get("Host") + uri : uri;
        try {
            consumer.accept(new SnifferItemModel().setUrl(url).setRequestHeaders(headers));
        } catch (Exception e) {
            log.warn("嗅探结果处理失败：{}", url, e);
        }
    }

    /**
     * 把系统代理指向嗅探端口（Windows 写入 Internet 设置，其它系统需在浏览器中手动设置）
     */
    public static void setSystemProxy() {
        if (SystemUtil.isWindowsOs()) {
            RuntimeUtil.execForStr("reg", "add", INTERNET_SETTINGS, "/v", "ProxyServer", "/t", "REG_SZ", "/d", "127.0.0.1:" + PORT, "/f");
            RuntimeUtil.execForStr("reg", "add", INTERNET_SETTINGS, "/v", "ProxyEnable", "/t", "REG_DWORD", "/d", "1", "/f");
        } else {
            log.info("请在浏览器或系统网络设置中把 HTTP/HTTPS 代理设为 127.0.0.1:{}", PORT);
        }
    }

    /**
     * 关闭系统代理
     */
    public static void resetSystemProxy() {
        if (SystemUtil.isWindowsOs()) {
            RuntimeUtil.execForStr("reg", "add", INTERNET_SETTINGS, "/v", "ProxyEnable", "/t", "REG_DWORD", "/d", "0", "/f");
        } else {
            log.info("嗅探已停止，如在浏览器中设置过代理 127.0.0.1:{} 请手动取消", PORT);
        }
    }
}
