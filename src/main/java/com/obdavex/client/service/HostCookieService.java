package com.obdavex.client.service;

import com.obdavex.client.util.MybatisUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The cookie of each platform, stored in the host_cookie table keyed by the VideoHostEnum name.
 */
public class HostCookieService {
    public static final HostCookieService INSTANCE = new HostCookieService();

    private HostCookieService() {
    }

    public void save(String host, String cookie) {
        update("INSERT OR REPLACE INTO host_cookie (host, cookie) VALUES (?, ?)", host, cookie);
    }

    /**
     * @return the stored cookie, or null when none is stored
     */
    public String getCookie(String host) {
        try (Connection connection = MybatisUtil.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT cookie FROM host_cookie WHERE host = ?")) {
            statement.setString(1, host);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("读取 Cookie 失败：" + host, e);
        }
    }

    public void deleteCookieByHost(String host) {
        update("DELETE FROM host_cookie WHERE host = ?", host);
    }

    private void update(String sql, String... params) {
        try (Connection connection = MybatisUtil.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setString(i + 1, params[i]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("写入 Cookie 失败：" + params[0], e);
        }
    }
}
