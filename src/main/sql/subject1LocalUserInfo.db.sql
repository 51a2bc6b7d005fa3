-- The user's local data: the build makes assets/subject1LocalUserInfo.db from this file.
CREATE TABLE DaTiHistory (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    UserID TEXT,
    DaTiTime TEXT,
    DaTiMode TEXT,
    SheZhiShiChang INTEGER NOT NULL DEFAULT 0,
    SheZhiTiLiang INTEGER NOT NULL DEFAULT 0,
    SuoYongShiChang INTEGER NOT NULL DEFAULT 0,
    TiMuLeiXing TEXT,
    DaDuiTiLiang INTEGER NOT NULL DEFAULT 0,
    HuiDaTiLiang INTEGER NOT NULL DEFAULT 0,
    DaTiJiFen INTEGER NOT NULL DEFAULT 0,
    DaDuiKongShu INTEGER NOT NULL DEFAULT 0,
    HuiDaKongShu INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE UserInfo (
    UserID INTEGER,
    username TEXT NOT NULL,
    userLastLoginTime TEXT,
    userRoleID INTEGER NOT NULL DEFAULT 0,
    userAllJiFen INTEGER NOT NULL DEFAULT 0,
    userDaTiCiShu INTEGER NOT NULL DEFAULT 0
);
-- rounds done while logged out: the trial gate reads this row
INSERT INTO UserInfo (UserID, username, userRoleID, userAllJiFen, userDaTiCiShu) VALUES (0, 'guest', 0, 0, 0);
