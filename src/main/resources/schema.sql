-- 默认数据库的结构：medebook.db 由本文件生成（sqlite3 medebook.db < schema.sql）
PRAGMA user_version = 1;
