/*
 * Holds the tallies for one question id: attempts and correct attempts, blanks answered and blanks
 * correct, the answers given, a type string and a score. The counters start at zero and are set by
 * outside code; this class only compares, hashes and prints them. Equality covers every field, so
 * two records for the same question differ once any tally differs.
 */
package online.minevo.subject1.tianKongActivity

class AnswerRecord {
    val questionId : Int
    var daDuiCiShuBenTiBenLun : Int = 0
    var huiDaCiShuBenTiBenLun : Int = 0
    var daDuiKongShuBenTiBenLun : Int = 0
    var huiDaKongShuBenTiBenLun : Int = 0
    /**
     * Elements are Any?, so list equality relies on each stored element's own equals.
     */
    var userAnswers : MutableList<Any?> = mutableListOf()
    var huiDaTiMuLeiXingBenTiBenLun : String? = null
    var huiDaJiFenBenTiBenLun : Long = 0
    constructor(_questionId: Int){
        questionId = _questionId
    }

    override fun equals(other: Any?): Boolean {
        @Suppress("NAME_SHADOWING") val otherRecord = other
        if (this === otherRecord) {
            return true
        }
        if (otherRecord !is AnswerRecord) {
            return false
        }
        if (this.questionId != otherRecord.questionId) {
            return false
        }
        if (this.daDuiCiShuBenTiBenLun != otherRecord.daDuiCiShuBenTiBenLun) {
            return false
        }
        if (this.huiDaCiShuBenTiBenLun != otherRecord.huiDaCiShuBenTiBenLun) {
            return false
        }
        if (this.daDuiKongShuBenTiBenLun != otherRecord.daDuiKongShuBenTiBenLun) {
            return false
        }
        if (this.huiDaKongShuBenTiBenLun != otherRecord.huiDaKongShuBenTiBenLun) {
            return false
        }
        if (userAnswers != otherRecord.userAnswers) {
            return false
        }
        if (this.huiDaTiMuLeiXingBenTiBenLun != otherRecord.huiDaTiMuLeiXingBenTiBenLun) {
            return false
        }
        return this.huiDaJiFenBenTiBenLun == otherRecord.huiDaJiFenBenTiBenLun
    }

    /**
     * Folds the fields in the order equals checks them, multiplying by 31 at each step; with
     * questionId 5 and zero counters the first steps give 5, 155, 4805. Every field but questionId
     * is mutable, so changing a record while it sits in a HashSet or as a HashMap key changes its
     * hash and lookups miss it.
     */
    override fun hashCode(): Int {
        var result = questionId.hashCode()
        result = 31 * result + daDuiCiShuBenTiBenLun.hashCode()
        result = 31 * result + huiDaCiShuBenTiBenLun.hashCode()
        result = 31 * result + daDuiKongShuBenTiBenLun.hashCode()
        result = 31 * result + huiDaKongShuBenTiBenLun.hashCode()
        result = 31 * result + userAnswers.hashCode()
        result = 31 * result + (huiDaTiMuLeiXingBenTiBenLun?.hashCode() ?: 0)
        result = 31 * result + huiDaJiFenBenTiBenLun.hashCode()
        return result
    }

    override fun toString(): String {
        return "AnswerRecord(questionId=$questionId, daDuiCiShuBenTiBenLun=$daDuiCiShuBenTiBenLun, huiDaCiShuBenTiBenLun=$huiDaCiShuBenTiBenLun, daDuiKongShuBenTiBenLun=$daDuiKongShuBenTiBenLun, huiDaKongShuBenTiBenLun=$huiDaKongShuBenTiBenLun, userAnswers=$userAnswers, huiDaTiMuLeiXingBenTiBenLun=$huiDaTiMuLeiXingBenTiBenLun, huiDaJiFenBenTiBenLun=$huiDaJiFenBenTiBenLun)"
    }


}
