/*
 * Counts questions of one TiXing that match the subject, volume, chapter and section filters. It
 * runs the same COUNT(*) query against both question tables and adds the two counts. Any filter
 * still set to its "all" entry is left out of the SQL.
 */
package online.minevo.subject1.mainActivity

import online.minevo.subject1.publicFunctions.QuestionDatabase

class QuestionCounter(private val database: QuestionDatabase) {

    // 查询符合条件的题目数量
    public fun countQuestions(
        tiXing: String?, keMu: String, ce: String, zhang: String, jie: String
    ): Int {
        val conditions = mutableListOf<String>()
        val values = mutableListOf<String>()

        // 动态添加筛选条件（“全部”选项不参与筛选）
        if (keMu != "全部科目") {
            conditions.add("KeMu = ?")
            values.add(keMu)
        }
        if (ce != "全部册") {
            conditions.add("Ce = ?")
            values.add(ce)
        }
        if (zhang != "全部章") {
            conditions.add("Zhang = ?")
            values.add(zhang)
        }
        if (jie != "全部节") {
            conditions.add("Jie = ?")
            values.add(jie)
        }

        // 构建 WHERE 子句
        val whereClause = if (conditions.isNotEmpty()) {
            " AND " + conditions.joinToString(" AND ")
        } else {
            ""
        }

        // 构建 SQL 查询语句
        val sqlXuan = "SELECT COUNT(*) FROM table_xuanze WHERE TiXing = ? $whereClause"
        val sqlTian = "SELECT COUNT(*) FROM table_tiankong WHERE TiXing = ? $whereClause"
        // 执行查询
        val cursorXuan =
            database.openDatabase().rawQuery(sqlXuan, arrayOf(tiXing) + values.toTypedArray())
        val cursorTian =
            database.openDatabase().rawQuery(sqlTian, arrayOf(tiXing) + values.toTypedArray())
        var totlaNum = 0

        // moveToFirst is false on an empty cursor, and that table then adds nothing to the total.
        if (cursorXuan.moveToFirst()) {
            totlaNum += cursorXuan.getInt(0)
        }
        cursorXuan.close()
        if (cursorTian.moveToFirst()) {
            totlaNum += cursorTian.getInt(0)
        }
        cursorTian.close()
        return totlaNum
    }
}
