-- 默认数据库的结构：medebook.db 由本文件生成（sqlite3 medebook.db < schema.sql）
PRAGMA user_version = 1;

-- 下载：_id 视频或图书ID，CwareID 课件ID（图书时同图书ID），isDownload '1' 为已下载
CREATE TABLE download (
    _id TEXT NOT NULL,
    CwareID TEXT NOT NULL,
    ware_name TEXT,
    type_id INTEGER,
    file_url TEXT,
    down_path TEXT,
    file_size INTEGER DEFAULT 0,
    downloaded_size INTEGER DEFAULT 0,
    isDownload TEXT DEFAULT '0',
    PRIMARY KEY (CwareID, _id)
);

-- 本机登录过的用户：psw 为以设备ANDROID_ID为密钥的AES密文
CREATE TABLE user (
    uid TEXT PRIMARY KEY,
    name TEXT,
    psw TEXT,
    lastLoginTime TEXT
);

-- 书架：每个用户的图书，readTime 为最近阅读时间
CREATE TABLE bookshelf (
    bookId TEXT NOT NULL,
    uid TEXT NOT NULL,
    bookName TEXT,
    bookPrice TEXT,
    bookContent TEXT,
    bookUrl TEXT,
    isBuy INTEGER DEFAULT 0,
    listNum TEXT,
    closeTime TEXT,
    readTime TEXT,
    downloadUrl TEXT,
    fileSize INTEGER DEFAULT 0,
    PRIMARY KEY (bookId, uid)
);

-- 购物车
CREATE TABLE cart (
    bookId TEXT PRIMARY KEY,
    bookName TEXT,
    bookPrice TEXT,
    bookUrl TEXT
);

-- 推送消息
CREATE TABLE push_msg (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT,
    content TEXT,
    time TEXT
);

-- 阅读记录（进度、笔记、高亮）
CREATE TABLE read_info (
    uid TEXT NOT NULL,
    bookId TEXT NOT NULL,
    pageIndex INTEGER,
    note TEXT,
    time TEXT
);

-- 专业分类
CREATE TABLE major (
    id TEXT PRIMARY KEY,
    name TEXT
);

-- 推荐应用
CREATE TABLE more_app (
    name TEXT,
    packageName TEXT,
    downloadUrl TEXT,
    iconUrl TEXT
);
