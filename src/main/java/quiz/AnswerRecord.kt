/*
 * Holds per-question answer state keyed by questionId, with mutable counters and answers.
 */
package quiz

data class AnswerRecord(
    val questionId: Int,
    var daDuiCiShuBenTiBenLun: Int = 0,
    var huiDaCiShuBenTiBenLun: Int = 0,
    var userAnswers: String = "",
    var huiDaTiMuLeiXingBenTiBenLun: String? = null,
    var huiDaJiFenBenTiBenLun: Long = 0
)
