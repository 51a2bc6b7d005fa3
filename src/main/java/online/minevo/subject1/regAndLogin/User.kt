/*
 * Holds one user record as mutable fields with defaults, so registration can build one from just a
 * name and a hashed password. userID stays null until it is set, and both timestamps default to
 * LocalDateTime.now() text at construction.
 */
package online.minevo.subject1.regAndLogin

import java.time.LocalDateTime

class User(
    var userID: Int? = null,
    var userName: String = "",
    var userPassword: String = "",
    var userEmail: String = "",
    var userPhoneNumber: String = "",
    var userCreatedAt: String = LocalDateTime.now().toString(),
    var userLastLoginTime: String = LocalDateTime.now().toString(),
    var userRoleID: Int = 0,
    var userAvatarURL: String = "",
    var userRealName: String = "",
    var userSchool: String = "",
    var userGrade: String = "",
    var userClass: String = "",
    var userGender: String = "",
    var userBirthday: String = "",
    var userDaTiCiShu: Int = 0,
    var userAllJiFen: Int = 0
){
}
