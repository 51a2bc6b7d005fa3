/*
 * Refreshes the volume spinner when a subject is chosen. It collects the distinct Ce values for
 * that subject from both question tables and sorts them with a Chinese collator. It puts the
 * all-volumes entry first and installs a new adapter on the volume spinner. It then stores the
 * subject label on the activity and calls the activity's recount.
 */
package online.minevo.subject1.mainActivity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import holder.ContextHolder
import online.minevo.subject1.publicFunctions.QuestionDatabase

class SubjectSelectedListener(
    private val holder: ContextHolder,
    private val ceSpinner: Spinner,
    private val activity: MainActivity,
) : AdapterView.OnItemSelectedListener {
    // 当科目选中时调用
    override fun onItemSelected(
        parent: AdapterView<*>, view: View?, position: Int, id: Long
    ) {
        // 获取当前选中的科目
        val selectedSubject = parent.getItemAtPosition(position).toString()
        // 创建数据库实例
        val dbService = QuestionDatabase(holder.context)
        // 用于存储唯一的“册”值
        val uniqueCe = mutableSetOf<String>()
        // 需要查询的表
        val tables = listOf("table_xuanze", "table_tiankong")

        // The selected subject is always bound as the single KeMu argument, because this query has
        // no unfiltered branch.
        for (table in tables) {
            // 构建SQL查询语句
            val query = "SELECT DISTINCT Ce FROM $table WHERE KeMu = ?"
            // 执行查询并获取结果
            val cursor = dbService.openDatabase().rawQuery(query, arrayOf(selectedSubject))

            // 获取列索引
            val columnIndex = cursor.getColumnIndex("Ce")
            // 遍历结果集以收集唯一值
            if (columnIndex >= 0) {
                while (cursor.moveToNext()) {
                    uniqueCe.add(cursor.getString(columnIndex))
                }
            } else {
                Log.e("InitSpinner", "Column 'Ce' not found in table $table")
            }
            // 关闭游标
            cursor.close()
        }
        // 将唯一值排序，并在最前面添加“全部册”
        val coll = java.text.Collator.getInstance(java.util.Locale.CHINA)
        val list = uniqueCe.toList()
        val sortedList = list.sortedWith(coll).toMutableList()
        // The all-volumes entry is inserted after sorting, so it stays at position 0.
        sortedList.add(0, "全部册")
        // 创建新的适配器并设置给册的Spinner
        val ceAdapter = ArrayAdapter(holder.context, android.R.layout.simple_spinner_item, sortedList)
        ceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        ceSpinner.adapter = ceAdapter
        activity.allSubjectLabel = selectedSubject
        activity.updateQuestionCounts()
    }
    // 当科目未选中时调用
    override fun onNothingSelected(parent: AdapterView<*>) {
        // 什么也不做
    }
}
