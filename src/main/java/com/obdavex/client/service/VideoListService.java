package com.obdavex.client.service;

import cn.hutool.json.JSONUtil;
import com.obdavex.client.model.DownloaderItem;
import com.obdavex.client.util.MybatisUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved recording list (table live_room: url and the task as JSON).
 */
public enum VideoListService {
    INSTANCE;
    private static final Logger log = LoggerFactory.getLogger(VideoListService.class);

    public List<DownloaderItem> list() throws SQLException {
        List<DownloaderItem> items = new ArrayList<>();
        try (Connection conn = MybatisUtil.getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SELECT id, data FROM live_room ORDER BY id")) {
            while (rs.next()) {
                items.add(JSONUtil.toBean(rs.getString("data"), DownloaderItem.class).setId(rs.getLong("id")));
            }
        }
        return items;
    }

    /** Inserts a new task (its id is set) or updates a saved one. */
    public void save(DownloaderItem item) throws SQLException {
        try (Connection conn = MybatisUtil.getConnection()) {
            if (item.getId() == null) {
                try (PreparedStatement ps = conn.prepareStatement("INSERT INTO live_room(url, data) VALUES (?, ?)",
                        Statement.RETURN_GENERATED_KEYS)) {
                    ps.setString(1, item.getUrl());
                    ps.setString(2, JSONUtil.toJsonStr(item));
                    ps.executeUpdate();
                    ResultSet keys = ps.getGeneratedKeys();
                    keys.next();
                    item.setId(keys.getLong(1));
                }
            } else {
                try (PreparedStatement ps = conn.prepareStatement("UPDATE live_room SET url = ?, data = ? WHERE id = ?")) {
                    ps.setString(1, item.getUrl());
                    ps.setString(2, JSONUtil.toJsonStr(item));
                    ps.setLong(3, item.getId());
                    ps.executeUpdate();
                }
            }
        }
    }

    public void delete(long id) throws SQLException {
        try (Connection conn = MybatisUtil.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM live_room WHERE id = ?")) {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
    }

    /** Removes rows that can no longer be a task: no URL or no data. */
    public void removeInvalidData() {
        try (Connection conn = MybatisUtil.getConnection()) {
            conn.createStatement().executeUpdate("DELETE FROM live_room WHERE url IS NULL OR trim(url) = '' "
                    + "OR data IS NULL OR trim(data) = ''");
        } catch (SQLException e) {
            log.warn("清理录制列表失败", e);
        }
    }
}
