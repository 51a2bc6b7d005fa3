-- The user server's schema (MariaDB/MySQL): run once, e.g. mariadb < subject1_user_info.sql
CREATE DATABASE IF NOT EXISTS subject1 CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'subject1'@'localhost' IDENTIFIED BY 'subject1';
CREATE USER IF NOT EXISTS 'subject1'@'127.0.0.1' IDENTIFIED BY 'subject1';
GRANT ALL ON subject1.* TO 'subject1'@'localhost';
GRANT ALL ON subject1.* TO 'subject1'@'127.0.0.1';
USE subject1;
CREATE TABLE IF NOT EXISTS subject1_user_info (
    userID INT AUTO_INCREMENT PRIMARY KEY,
    userName VARCHAR(64) NOT NULL UNIQUE,
    userPassword VARCHAR(100) NOT NULL,
    userEmail VARCHAR(100),
    userPhoneNumber VARCHAR(32),
    userCreatedAt DATETIME DEFAULT CURRENT_TIMESTAMP,
    userLastLoginTime DATETIME DEFAULT CURRENT_TIMESTAMP,
    userRoleID INT NOT NULL DEFAULT 110,
    userAvatarURL VARCHAR(255),
    userRealName VARCHAR(64),
    userSchool VARCHAR(100),
    userGrade VARCHAR(32),
    userClass VARCHAR(32),
    userGender VARCHAR(8),
    userBirthday VARCHAR(32),
    userDaTiCiShu INT NOT NULL DEFAULT 0,
    userAllJiFen INT NOT NULL DEFAULT 0
) CHARACTER SET utf8mb4;
