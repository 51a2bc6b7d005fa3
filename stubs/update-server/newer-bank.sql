-- The stand-in's newer question bank: the shipped bank with one more subject, version 1.1.0.
UPDATE tiku_version_table SET tiku_version = '1.1.0';
INSERT INTO table_xuanze (TiXing, TiMu, XuanXiangA, XuanXiangB, DaAn, FenZhi, Source, KeMu, Ce, Zhang, Jie) VALUES
('判断', '驾驶人应当随身携带机动车驾驶证。', '正确', '错误', 'A', 1, '', '驾驶证管理', '第一册', '第一章', '第一节');
