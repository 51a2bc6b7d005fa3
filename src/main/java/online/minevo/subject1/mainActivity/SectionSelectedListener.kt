/*
 * Rebuilds the section spinner when a chapter is chosen. It reads that chapter along with the
 * current volume and subject spinners. It then gathers distinct Jie values from both question
 * tables, using a WHERE clause that holds only the filters not set to their "all" entry. The
 * values are sorted with a Chinese collator, with the all-sections entry first. Afterwards it
 * stores the chapter label on the activity and calls its recount, following the same pattern as
 * the subject and volume listeners, each of which refills one other spinner.
 */
package online.minevo.subject1.mainActivity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Spinner
import holder.ContextHolder
import online.minevo.subject1.publicFunctions.QuestionDatabase

class SectionSelectedListener(
    private val holder: ContextHolder,
    private val ceSpinner: Spinner,
    private val subjectSpinner: Spinner,
    private val sectionSpinner: Spinner,
    private val activity: MainActivity
) : OnItemSelectedListener {

    // 当章被选中时调用
    override fun onItemSelected(
        parent: AdapterView<*>, view: View?, position: Int, id: Long
    ) {
        // 获取当前选中的章
        val zhang = parent.getItemAtPosition(position).toString()
        // 获取当前选中的册
        val ce = ceSpinner.selectedItem.toString()
        // 获取当前选中的科目
        val keMu = subjectSpinner.selectedItem.toString()

        // 数据库服务实例
        val dbService = QuestionDatabase(holder.context)

        // 用于存储唯一的节值
        val uniqueJie = mutableSetOf<String>()

        // 遍历两个表！
        val tables = listOf("table_xuanze", "table_tiankong")
        // 根据章、册和科目动态构建 SQL 查询语句
        for (table in tables) {
            val db = dbService.openDatabase()
            // 存储条件的列表
            val conditions = mutableListOf<String>()
            // 存储参数的列表
            val queryParams = mutableListOf<String>()
            // Each chosen filter adds its placeholder and value together, keeping them aligned.
            // For example, a chosen chapter, all volumes and a chosen subject give "WHERE Zhang =
            // ? AND KeMu = ?" with the arguments [zhang, keMu].
            if (zhang != "全部章") {
                conditions.add("Zhang = ?")
                queryParams.add(zhang)
            }
            if (ce != "全部册") {
                conditions.add("Ce = ?")
                queryParams.add(ce)
            }
            if (keMu != "全部科目") {
                conditions.add("KeMu = ?")
                queryParams.add(keMu)
            }
            // 构建完整的 SQL 查询语句
            val query = if (conditions.isNotEmpty()) {
                // 使用 AND 连接所有条件，生成 WHERE 子句
                "SELECT DISTINCT Jie FROM $table WHERE " + conditions.joinToString(" AND ")
            } else {
                "SELECT DISTINCT Jie FROM $table"
            }
            // 执行查询并获取结果
            val cursor = db.rawQuery(query, queryParams.toTypedArray())

            // 获取列索引并检查是否存在
            val columnIndex = cursor.getColumnIndex("Jie")
            // A result of -1 means the result has no Jie column; that table is logged and
            // contributes no sections.
            if (columnIndex != -1) {
                // 遍历结果集，填充 uniqueJie 集合
                while (cursor.moveToNext()) {
                    // The set merges a section that repeats across rows or appears in both tables
                    // into one entry.
                    uniqueJie.add(cursor.getString(columnIndex)) // 将节的值添加到集合中
                }
            } else {
                Log.w("DBService", "列'Jie'未在表中找到$table") // 如果列不存在，则记录警告日志
            }
            cursor.close()
        }
        // 将节值列表转换为字符串列表，并添加前缀
        val coll = java.text.Collator.getInstance(java.util.Locale.CHINA)
        val list = uniqueJie.toList()
        // 排序
        val sorted = list.sortedWith(coll).toMutableList()
        // The all-sections entry is added after sorting, so it stays at index 0.
        sorted.add(0, "全部节")
        // 动态创建新的适配器并设置给“节”的 Spinner
        val jieAdapter =
            ArrayAdapter(holder.context, android.R.layout.simple_spinner_item, sorted)
        jieAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sectionSpinner.adapter = jieAdapter
        activity.allChapterLabel = zhang
        activity.updateQuestionCounts()
    }

    // 当没有选中任何章时调用
    override fun onNothingSelected(parent: AdapterView<*>) {
        // 什么也不做，或者可以执行其他操作
    }
}
