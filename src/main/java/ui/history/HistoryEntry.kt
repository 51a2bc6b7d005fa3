/*
 * Holds one answering session as immutable values: who answered, when, in which mode and question
 * type, the set and used durations in seconds, the question and blank counts, and the score, all
 * as HistoryAdapter displays them.
 */
package ui.history

/**
 * 历史记录条目数据类
 */
data class HistoryEntry(
    val entryId: Int,
    val userId: String,
    val time: String,
    val mode: String,
    val setDuration: Int,
    val setQuestionCount: Int,
    val usedDuration: Int,
    val questionType: String,
    val correctCount: Int,
    val answeredCount: Int,
    val score: Int,
    val correctBlanks: Int,
    val answeredBlanks: Int
) {
    /**
     * Replaces the data-class string with keys that differ from the property names, e.g.
     * setDuration prints as sheZhiShiChang; equals, hashCode and copy are unaffected.
     */
    override fun toString(): String =
        "DaTiHistoryEntry(ID=" + entryId + ", UserID=" + userId + ", daTiTime=" + time +
            ", daTiMode=" + mode + ", sheZhiShiChang=" + setDuration + ", sheZhiTiLiang=" + setQuestionCount +
            ", suoYongShiChang=" + usedDuration + ", tiMuLeiXing=" + questionType +
            ", daDuiTiLiang=" + correctCount + ", huiDaTiLiang=" + answeredCount +
            ", daTiJiFen=" + score + ", daDuiKongShu=" + correctBlanks +
            ", huiDaKongShu=" + answeredBlanks + ")"
}
