/*
 * Rebuilds the chapter spinner whenever a volume is selected. It reads the chosen volume and the
 * current subject, then collects distinct Zhang values from both question tables, filtering only
 * by whichever of the two is not its "all" entry. The values are sorted with a Chinese collator,
 * and the all-chapters entry is placed first in a new adapter. Finally it records the volume label
 * on the activity and asks the activity to recount questions.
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

/**
 * 当选择的册发生变化时，更新“章”的选项
 */
class ChapterSelectedListener(
    private val holder: ContextHolder,
    private val subjectSpinner: Spinner,
    private val chapterSpinner: Spinner,
    private val activity: MainActivity
) : OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // 获取当前选中的册
        val ce = parent.getItemAtPosition(position).toString()
        // 获取当前选中的科目
        val keMu = subjectSpinner.selectedItem.toString()
        // 创建数据库实例
        val dbService = QuestionDatabase(holder.context)
        // 用于存储唯一的章值
        val uniquezhang = mutableSetOf<String>()
        // 需要查询的表
        val tables = listOf("table_xuanze", "table_tiankong")
        // Both tables are queried so the list covers chapters from each; the set merges a chapter
        // found in both tables, or on several rows, into one entry.
        for (table in tables) {
            // 打开数据库
            val db = dbService.openDatabase()
            // 存储参数的列表
            val queryParams = mutableListOf<String>()
            // The four branches cover each combination of the two "all" entries. For example, a
            // chosen volume with the all-subjects entry binds one placeholder to the volume. When
            // both are "all" entries, the query has no WHERE clause and the argument array is
            // empty.
            var query = ""
            // 根据选择的册和科目动态构建查询语句
            if (ce != "全部册" && keMu == "全部科目") {
                // 构建SQL查询语句
                query = "SELECT DISTINCT Zhang FROM $table WHERE Ce = ?"
                queryParams.add(ce)
            } else if (ce == "全部册" && keMu != "全部科目") {
                // 构建SQL查询语句
                query = "SELECT DISTINCT Zhang FROM $table WHERE KeMu = ?"
                queryParams.add(keMu)
            } else if (ce != "全部册" && keMu != "全部科目") {
                // 构建SQL查询语句
                query = "SELECT DISTINCT Zhang FROM $table WHERE KeMu = ? AND Ce = ?"
                queryParams.add(keMu)
                // Values are added in placeholder order, subject first and then volume, matching
                // "KeMu = ? AND Ce = ?".
                queryParams.add(ce)
            } else {
                // 构建SQL查询语句
                query = "SELECT DISTINCT Zhang FROM $table"
            }
            // 使用动态构建的查询条件执行查询
            val cursor = db.rawQuery(query, queryParams.toTypedArray())
            // 获取列索引并检查是否存在
            val columnIndex = cursor.getColumnIndex("Zhang")
            // getColumnIndex gives -1 when the result has no Zhang column; that table is then
            // logged and adds no chapters.
            if (columnIndex != -1) {
                // 遍历结果集，填充 uniquezhang 集合
                while (cursor.moveToNext()) {
                    val chapter = cursor.getString(columnIndex) // 从当前行中获取章的值
                    // Null Zhang values are skipped, so the set and the adapter hold only non-null
                    // strings.
                    if (chapter != null) {
                        uniquezhang.add(chapter) // 将章的值添加到集合中
                    }
                }
            } else {
                Log.w("DBService", "列'Zhang'未在表中找到$table") // 如果列不存在，则记录警告日志
            }
            cursor.close()
        }
        // 将章按照中文首字母排序
        val coll = java.text.Collator.getInstance(java.util.Locale.CHINA)
        val list = uniquezhang.toList()
        // 排序
        val sortedList = list.sortedWith(coll).toMutableList()
        // The all-chapters entry is inserted after sorting, so it stays at position 0 whatever
        // order the collator produces.
        sortedList.add(0, "全部章")
        // 创建新的适配器并设置给“章”的Spinner
        val chapterAdapter =
            ArrayAdapter(holder.context, android.R.layout.simple_spinner_item, sortedList)
        chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        chapterSpinner.adapter = chapterAdapter
        activity.allVolumeLabel = ce
        activity.updateQuestionCounts()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
