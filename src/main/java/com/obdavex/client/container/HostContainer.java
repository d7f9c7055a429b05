package com.obdavex.client.container;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.obdavex.client.util.ConfigUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Picks a reachable service address: the serverHost setting first, then the list App.main puts in the system properties.
 */
public class HostContainer {
    private static final Logger log = LoggerFactory.getLogger(HostContainer.class);
    private static final HostContainer INSTANCE = new HostContainer();

    public static HostContainer getINSTANCE() {
        return INSTANCE;
    }

    /**
     * @return the base URL of the first reachable sign-in host
     * @throws IOException when none can be reached
     */
    public String selectOneValidHost() throws IOException {
        return select("client.list", "");
    }

    /**
     * @return the full URL of the path on the first reachable update host
     * @throws IOException when none can be reached
     */
    public String selectOneValidUpdateHost(String path) throws IOException {
        return select("update.client.list", path);
    }

    private String select(String listProperty, String path) throws IOException {
        List<String> hosts = new ArrayList<>();
        String serverHost = ConfigUtil.getInstance().getServerHost();
        if (StrUtil.isNotBlank(serverHost)) {
            hosts.add(StrUtil.removeSuffix(serverHost.trim(), "/"));
        }
        String list = System.getProperty(listProperty);
        if (StrUtil.isNotBlank(list)) {
            hosts.addAll(JSONUtil.toList(list, String.class));
        }
        for (String host : hosts) {
            try (Socket socket = new Socket()) {
                URL url = new URL(host);
                socket.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort()), 3000);
                return host + path;
            } catch (IOException e) {
                log.warn("服务地址不可用：{} {}", host, e.getMessage());
            }
        }
        throw new IOException("没有可用的服务地址");
    }
}
