/*
 * Shows each inner list as one table row built in code: a holder gets four centred TextViews once,
 * and each bind fills them with that position's strings.
 */
package vip

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// 会员等级表：每行四格（状态、费用、会员等级、答题次数）
class VipLevelAdapter(private val rows: List<List<String>>) :
    RecyclerView.Adapter<VipLevelAdapter.RowHolder>() {

    class RowHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = LinearLayout(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        repeat(4) {
            val cell = TextView(parent.context)
            cell.gravity = Gravity.CENTER
            cell.setPadding(8, 16, 8, 16)
            // Width 0 with weight 1 splits the row width evenly among the four cells.
            row.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        return RowHolder(row)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // Cell i gets the row's i-th string, so the order of strings in a row is the column order;
        // row 6 in the VIP test reads 登录, +100, 钻石会员, 不限.
        rows[position].forEachIndexed { i, text -> (holder.row.getChildAt(i) as TextView).text = text }
    }

    override fun getItemCount() = rows.size
}
