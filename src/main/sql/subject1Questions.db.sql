-- The question bank: the build makes assets/subject1Questions.db from this file.
CREATE TABLE tiku_version_table (tiku_version TEXT NOT NULL);
INSERT INTO tiku_version_table VALUES ('1.0.0');

CREATE TABLE table_xuanze (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    TiXing TEXT NOT NULL,          -- 单选, 判断 or 多选
    TiMu TEXT NOT NULL,
    XuanXiangA TEXT, XuanXiangB TEXT, XuanXiangC TEXT, XuanXiangD TEXT, XuanXiangE TEXT, XuanXiangF TEXT,
    DaAn TEXT NOT NULL,            -- the letters of the correct options, e.g. B or ACD
    FenZhi INTEGER NOT NULL DEFAULT 1,
    Prompts TEXT,
    Source TEXT,
    KeMu TEXT, Ce TEXT, Zhang TEXT, Jie TEXT,
    DaDuiCiShu INTEGER NOT NULL DEFAULT 0,
    HuiDaCiShu INTEGER NOT NULL DEFAULT 0
);
INSERT INTO table_xuanze (TiXing, TiMu, XuanXiangA, XuanXiangB, XuanXiangC, XuanXiangD, DaAn, FenZhi, Prompts, Source, KeMu, Ce, Zhang, Jie) VALUES
('单选', '机动车在道路上行驶，遇到红灯时应当怎样？', '加速通过', '停车等待', '鸣喇叭通过', '绕行通过', 'B', 2, '红灯表示禁止通行。', '', '道路交通安全法', '第一册', '第一章', '第一节'),
('单选', '驾驶人饮酒后可以驾驶机动车吗？', '少量可以', '不可以', '夜间可以', '短途可以', 'B', 2, NULL, '交通安全读本', '道路交通安全法', '第一册', '第一章', '第二节'),
('单选', '在高速公路上行驶，最高车速不得超过每小时多少公里？', '100', '110', '120', '150', 'C', 2, NULL, NULL, '安全行车常识', '第二册', '高速公路', '车速');
INSERT INTO table_xuanze (TiXing, TiMu, XuanXiangA, XuanXiangB, DaAn, FenZhi, Prompts, Source, KeMu, Ce, Zhang, Jie) VALUES
('判断', '驾驶机动车可以不系安全带。', '正确', '错误', 'B', 1, '驾驶人和乘车人都应系好安全带。', '', '道路交通安全法', '第一册', '第二章', '第一节'),
('判断', '行人在人行横道上享有优先通行权。', '正确', '错误', 'A', 1, NULL, '', '道路交通安全法', '第一册', '第二章', '第一节'),
('判断', '雾天行车应当开启雾灯。', '正确', '错误', 'A', 1, NULL, '', '安全行车常识', '第二册', '恶劣天气', '雾天');
INSERT INTO table_xuanze (TiXing, TiMu, XuanXiangA, XuanXiangB, XuanXiangC, XuanXiangD, XuanXiangE, DaAn, FenZhi, Prompts, Source, KeMu, Ce, Zhang, Jie) VALUES
('多选', '下列哪些行为是违法的？', '超速行驶', '酒后驾驶', '按规定让行', '闯红灯', '系安全带', 'ABD', 3, NULL, '', '道路交通安全法', '第一册', '第三章', '第一节'),
('多选', '雨天行车应当注意哪些事项？', '降低车速', '加大跟车距离', '急打方向', '开启近光灯', NULL, 'ABD', 3, '雨天路滑，视线差。', '', '安全行车常识', '第二册', '恶劣天气', '雨天');

CREATE TABLE table_tiankong (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    TiXing TEXT NOT NULL,          -- 填空
    TiMu TEXT NOT NULL,            -- each <fill> is a blank
    DaAnCorrect0 TEXT, DaAnCorrect1 TEXT, DaAnCorrect2 TEXT, DaAnCorrect3 TEXT, DaAnCorrect4 TEXT,
    DaAnCorrect5 TEXT, DaAnCorrect6 TEXT, DaAnCorrect7 TEXT, DaAnCorrect8 TEXT, DaAnCorrect9 TEXT,
    FenZhi INTEGER NOT NULL DEFAULT 1,
    Prompts TEXT,
    Source TEXT,
    KeMu TEXT, Ce TEXT, Zhang TEXT, Jie TEXT,
    DaDuiCiShu INTEGER NOT NULL DEFAULT 0,
    HuiDaCiShu INTEGER NOT NULL DEFAULT 0,
    DaDuiKongShu INTEGER NOT NULL DEFAULT 0,
    HuiDaKongShu INTEGER NOT NULL DEFAULT 0
);
INSERT INTO table_tiankong (TiXing, TiMu, DaAnCorrect0, DaAnCorrect1, FenZhi, Prompts, Source, KeMu, Ce, Zhang, Jie) VALUES
('填空', '交通信号灯由<fill>灯、<fill>灯和黄灯组成。', '红', '绿', 2, NULL, '', '道路交通安全法', '第一册', '第四章', '第一节'),
('填空', '机动车驾驶证有效期满前<fill>日内应申请换证。', '90', NULL, 1, NULL, '交通安全读本', '道路交通安全法', '第一册', '第四章', '第二节'),
('填空', '夜间会车应当在距对向来车<fill>米以外改用近光灯。', '150', NULL, 1, '夜间会车不得使用远光灯。', '', '安全行车常识', '第二册', '夜间行车', '会车');
