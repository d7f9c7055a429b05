-- 一号录播 数据库表（SQLite），启动时执行，语句以分号分隔

-- 各平台 Cookie，host 为 VideoHostEnum 名称
CREATE TABLE IF NOT EXISTS host_cookie (
    host   TEXT PRIMARY KEY,
    cookie TEXT
);
