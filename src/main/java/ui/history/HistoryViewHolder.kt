/*
 * Caches the thirteen TextViews of one item_history row, each looked up by ID once in the
 * constructor, so HistoryAdapter can rebind recycled rows without calling findViewById again.
 */
package ui.history

import android.view.View
import android.widget.TextView

import online.minevo.subject1.R

/**
 * 历史记录 ViewHolder 类，缓存列表项中的视图引用
 */
class HistoryViewHolder(view: View) {
    /**
     * Each lookup runs at construction, so the passed view must already contain every ID; a
     * missing one returns null, and assigning it to a non-null TextView property throws.
     */
    val idText: TextView = view.findViewById(R.id.ttv_id)
    val userIdText: TextView = view.findViewById(R.id.ttv_userID)
    val timeText: TextView = view.findViewById(R.id.ttv_time)
    val modeText: TextView = view.findViewById(R.id.ttv_mode)
    val setDurationText: TextView = view.findViewById(R.id.ttv_sheZhiShiChang)
    val setQuestionCountText: TextView = view.findViewById(R.id.ttv_sheZhiTiLiang)
    val usedDurationText: TextView = view.findViewById(R.id.ttv_suoYongShiChang)
    val questionTypeText: TextView = view.findViewById(R.id.ttv_tiMuLeiXing)
    val correctCountText: TextView = view.findViewById(R.id.ttv_daDuiTiLiang)
    val answeredCountText: TextView = view.findViewById(R.id.ttv_huiDaTiLiang)
    val scoreText: TextView = view.findViewById(R.id.ttv_daTiJiFen)
    val correctBlanksText: TextView = view.findViewById(R.id.ttv_daDuiKongShu)
    val answeredBlanksText: TextView = view.findViewById(R.id.ttv_huiDaKongShu)
}
