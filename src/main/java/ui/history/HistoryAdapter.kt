/*
 * Binds each HistoryEntry to a row inflated from item_history, reusing recycled rows along with
 * the HistoryViewHolder kept in their tag, so view lookups happen once per row. Every field is
 * written as a labelled string, and the two durations are turned from seconds into hours, minutes
 * and seconds.
 */
package ui.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import online.minevo.subject1.R

/**
 * 历史记录适配器，用于自定义列表项显示
 */
class HistoryAdapter(context: Context, private val entries: ArrayList<HistoryEntry>) : 
    ArrayAdapter<HistoryEntry>(context, R.layout.item_history, entries) {

    /**
     * Reuses convertView when one is given and takes its holder from the tag. Otherwise it
     * inflates a row without attaching it to parent, because the list attaches it, and stores a
     * new holder in the tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: HistoryViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
            holder = HistoryViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // The cast relies on every recycled row having come from this method, which always
            // sets the tag.
            holder = view.tag as HistoryViewHolder
        }

        // Reads the entry straight from the list passed to the constructor rather than through
        // getItem.
        val entry = entries[position]
        
        // 设置各个文本视图的内容
        holder.idText.text = "第${entry.entryId}次"
        holder.userIdText.text = "用户：${entry.userId}"
        holder.timeText.text = "时间：${entry.time}"
        holder.modeText.text = "模式：${entry.mode}"
        holder.questionTypeText.text = "题型：${entry.questionType}"
        
        // 转换时长显示格式
        val setDuration = entry.setDuration
        // Splits seconds into hours, minutes and seconds, e.g. 3725 gives 1 hour, 2 minutes (125 /
        // 60) and 5 seconds.
        val setHours = setDuration / 3600
        val setMinutes = (setDuration % 3600) / 60
        val setSeconds = setDuration % 60
        
        // Used time is split the same way, e.g. 59 gives 0 hours, 0 minutes and 59 seconds.
        val usedDuration = entry.usedDuration
        val usedHours = usedDuration / 3600
        val usedMinutes = (usedDuration % 3600) / 60
        val usedSeconds = usedDuration % 60
        
        holder.setDurationText.text = "设置时长：$setHours 小时 $setMinutes 分钟 $setSeconds 秒"
        holder.usedDurationText.text = "实际用时：$usedHours 小时 $usedMinutes 分钟 $usedSeconds 秒"
        
        holder.setQuestionCountText.text = "设置题量：${entry.setQuestionCount}道"
        holder.answeredCountText.text = "作答题量：${entry.answeredCount} 道"
        holder.correctCountText.text = "答对题量：${entry.correctCount} 道"
        holder.correctBlanksText.text = "答对空数：${entry.correctBlanks}个"
        holder.answeredBlanksText.text = "作答空数：${entry.answeredBlanks}个"
        holder.scoreText.text = "积分：+${entry.score}"

        return view
    }
}
