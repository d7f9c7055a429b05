/*
 * Opens JDBC connections to a SQLite file named data.db in the configuration directory and builds
 * its tables from the bundled schema script. initDbFile makes the parent directory before the
 * first connection opens the file, then runs the script through executeSql.
 */
package com.obdavex.client.util;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库（SQLite）：文件在配置目录下，表结构来自 /db/schema.sql
 */
public class MybatisUtil {

    private static final String SCHEMA = "/db/schema.sql";

    public static String getDbFilePath() {
        return ConfigUtil.getInstance().getConfigDir() + File.separator + "data.db";
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + getDbFilePath());
    }

    /**
     * 创建数据库文件并建表，可重复执行
     */
    public static void initDbFile() throws SQLException {
        new File(getDbFilePath()).getParentFile().mkdirs();
        executeSql(IoUtil.readUtf8(MybatisUtil.class.getResourceAsStream(SCHEMA)));
    }

    /**
     * 执行以分号分隔的 SQL 脚本
     */
    public static void executeSql(String sql) throws SQLException {
        // Each call opens its own connection and closes it, with the statement, when the script
        // ends or fails.
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            // Whole-line -- comments are removed first; the rest is cut at every semicolon, and
            // blank pieces, such as the one after the final semicolon, are skipped.
            for (String one : sql.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
                if (StrUtil.isNotBlank(one)) {
                    statement.execute(one.trim());
                }
            }
        }
    }
}
