-- 一号录播 数据库表（SQLite），启动时执行，语句以分号分隔

-- 各平台 Cookie，host 为 VideoHostEnum 名称
CREATE TABLE IF NOT EXISTS host_cookie (
    host   TEXT PRIMARY KEY,
    cookie TEXT
);

-- 录制列表，data 为任务的 JSON
CREATE TABLE IF NOT EXISTS live_room (
    id   INTEGER PRIMARY KEY AUTOINCREMENT,
    url  TEXT,
    data TEXT
);
