/*
 * Carries one fill-in-the-blank question between Android components: its text and metadata, lists
 * of correct and user answers, a score, overall and per-round attempt and blank counters, and an
 * answered flag. A Parcel has no field names, so the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them; a new field has to go at the same position in both.
 * equals, hashCode and toString are written by hand over all the properties, as a data class would
 * generate them.
 */
package online.minevo.subject1.tianKongActivity

import android.os.Parcel
import android.os.Parcelable


/**
 * Every parameter has a default, so a no-argument call yields id 0, empty answer lists, an empty
 * questionType, null for the other nullable fields, and false or 0 for the rest.
 */
class QuestionBeanForTianKong constructor(
    var questionID: Int = 0,
    val select: Boolean = false,
    val rowGuid: String? = null,
    var questionType: String? = "",
    var questionContent: String? = null,
    val contentType: String? = null,
    val contentTypeText: String? = null,
    val questionLevelText: String? = null,
    val questionTypeText: String? = null,
    val questionLevel: String? = null,
    val correctAnswers: ArrayList<AnswerItem> = ArrayList(),
    val userAnswers: ArrayList<AnswerItem> = ArrayList(),
    // 每题的初始提示。
    var prompts: String? = null,
    val auditStatus: String? = null,
    val userGuid: String? = null,
    val operateDate: String? = null,
    var tiMuSource: String? = null,
    val answerIsRight: String? = null,
    var questionFenZhi: Long = 0,
    var huiDaCiShu: Int? = null,
    var daDuiCiShu: Int? = null,
    var huiDaKongShu: Int? = null,
    var daDuiKongShu: Int? = null,
    var huiDaCiShuBenTiBenLun: Int? = null,
    var daDuiCiShuBenTiBenLun: Int? = null,
    var huiDaKongShuBenTiBenLun: Int? = null,
    var daDuiKongShuBenTiBenLun: Int? = null,
    var currentQustionHasAnswered: Boolean = false
) : Parcelable {
    /**
     * Named arguments let prompts be read after questionFenZhi even though it is declared earlier;
     * writeToParcel puts it at the same point. The answer lists are rebuilt through AnswerItem's
     * CREATOR. Each counter goes through readValue and as? Int, so a written null comes back as
     * null, and a value of any other type also becomes null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        questionID = parcel.readInt(),
        select = parcel.readByte() != 0.toByte(),
        rowGuid = parcel.readString(),
        questionType = parcel.readString(),
        questionContent = parcel.readString(),
        contentType = parcel.readString(),
        contentTypeText = parcel.readString(),
        questionLevelText = parcel.readString(),
        questionTypeText = parcel.readString(),
        questionLevel = parcel.readString(),
        correctAnswers = parcel.createTypedArrayList(AnswerItem),
        userAnswers = parcel.createTypedArrayList(AnswerItem),
        auditStatus = parcel.readString(),
        userGuid = parcel.readString(),
        operateDate = parcel.readString(),
        tiMuSource = parcel.readString(),
        answerIsRight = parcel.readString(),
        questionFenZhi = parcel.readLong(),
        prompts = parcel.readString(),
        huiDaCiShu = parcel.readValue(Int::class.java.classLoader) as? Int,
        daDuiCiShu = parcel.readValue(Int::class.java.classLoader) as? Int,
        huiDaKongShu = parcel.readValue(Int::class.java.classLoader) as? Int,
        daDuiKongShu = parcel.readValue(Int::class.java.classLoader) as? Int,
        huiDaCiShuBenTiBenLun = parcel.readValue(Int::class.java.classLoader) as? Int,
        daDuiCiShuBenTiBenLun = parcel.readValue(Int::class.java.classLoader) as? Int,
        huiDaKongShuBenTiBenLun = parcel.readValue(Int::class.java.classLoader) as? Int,
        daDuiKongShuBenTiBenLun = parcel.readValue(Int::class.java.classLoader) as? Int,
        currentQustionHasAnswered = parcel.readByte() != 0.toByte()
    ) {
    }

    /**
     * Fields go out in declaration order except prompts, which follows questionFenZhi to match the
     * reader. select and currentQustionHasAnswered are written as a byte 1 or 0 and read back as
     * true when the byte is non-zero.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(questionID)
        dest.writeByte(if (select) 1 else 0)
        dest.writeString(rowGuid)
        dest.writeString(questionType)
        dest.writeString(questionContent)
        dest.writeString(contentType)
        dest.writeString(contentTypeText)
        dest.writeString(questionLevelText)
        dest.writeString(questionTypeText)
        dest.writeString(questionLevel)
        // writeTypedList writes the list size and then each AnswerItem through its writeToParcel,
        // which is the layout createTypedArrayList consumes.
        dest.writeTypedList(correctAnswers)
        dest.writeTypedList(userAnswers)
        dest.writeString(auditStatus)
        dest.writeString(userGuid)
        dest.writeString(operateDate)
        dest.writeString(tiMuSource)
        dest.writeString(answerIsRight)
        dest.writeLong(questionFenZhi)
        dest.writeString(prompts)
        // 计数字段连同 null 一起写入，与 readValue 对应
        dest.writeValue(huiDaCiShu)
        dest.writeValue(daDuiCiShu)
        dest.writeValue(huiDaKongShu)
        dest.writeValue(daDuiKongShu)
        dest.writeValue(huiDaCiShuBenTiBenLun)
        dest.writeValue(daDuiCiShuBenTiBenLun)
        dest.writeValue(huiDaKongShuBenTiBenLun)
        dest.writeValue(daDuiKongShuBenTiBenLun)
        dest.writeByte(if (currentQustionHasAnswered) 1 else 0)
    }

    /**
     * 0 states that the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every constructor property; the answer lists compare element by element, using
     * AnswerItem's generated equality on its answer string.
     */
    override fun equals(other: Any?): Boolean {
        @Suppress("NAME_SHADOWING") val otherBean = other
        if (this === otherBean) {
            return true
        }
        if (otherBean !is QuestionBeanForTianKong) {
            return false
        }
        if (this.questionID != otherBean.questionID) {
            return false
        }
        if (this.select != otherBean.select) return false
        if (this.rowGuid != otherBean.rowGuid) return false
        if (this.questionType != otherBean.questionType) return false
        if (this.questionContent != otherBean.questionContent) return false
        if (this.contentType != otherBean.contentType) return false
        if (this.contentTypeText != otherBean.contentTypeText) return false
        if (this.questionLevelText != otherBean.questionLevelText) return false
        if (this.questionTypeText != otherBean.questionTypeText) return false
        if (this.questionLevel != otherBean.questionLevel) return false
        if (correctAnswers != otherBean.correctAnswers) return false
        if (userAnswers != otherBean.userAnswers) return false
        if (this.prompts != otherBean.prompts) return false
        if (this.auditStatus != otherBean.auditStatus) return false
        if (this.userGuid != otherBean.userGuid) return false
        if (this.operateDate != otherBean.operateDate) return false
        if (this.tiMuSource != otherBean.tiMuSource) return false
        if (this.answerIsRight != otherBean.answerIsRight) return false
        if (this.questionFenZhi != otherBean.questionFenZhi) return false
        if (this.huiDaCiShu != otherBean.huiDaCiShu) return false
        if (this.daDuiCiShu != otherBean.daDuiCiShu) return false
        if (this.huiDaKongShu != otherBean.huiDaKongShu) return false
        if (this.daDuiKongShu != otherBean.daDuiKongShu) return false
        if (this.huiDaCiShuBenTiBenLun != otherBean.huiDaCiShuBenTiBenLun) return false
        if (this.daDuiCiShuBenTiBenLun != otherBean.daDuiCiShuBenTiBenLun) return false
        if (this.huiDaKongShuBenTiBenLun != otherBean.huiDaKongShuBenTiBenLun) return false
        if (this.daDuiKongShuBenTiBenLun != otherBean.daDuiKongShuBenTiBenLun) return false
        return this.currentQustionHasAnswered == otherBean.currentQustionHasAnswered
    }

    /**
     * Combines the fields in the order equals checks them, using 31 as the multiplier, with
     * booleans mapped to 1 or 0 and null fields to 0. For example, questionID 7 with select true
     * gives 7, then 31*7+1=218, before the strings are folded in. Many fields are var, so changing
     * a bean held in a hash-based collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = questionID
        result = 31 * result + (if (select) 1 else 0)
        result = 31 * result + (rowGuid?.hashCode() ?: 0)
        result = 31 * result + (questionType?.hashCode() ?: 0)
        result = 31 * result + (questionContent?.hashCode() ?: 0)
        result = 31 * result + (contentType?.hashCode() ?: 0)
        result = 31 * result + (contentTypeText?.hashCode() ?: 0)
        result = 31 * result + (questionLevelText?.hashCode() ?: 0)
        result = 31 * result + (questionTypeText?.hashCode() ?: 0)
        result = 31 * result + (questionLevel?.hashCode() ?: 0)
        result = 31 * result + correctAnswers.hashCode()
        result = 31 * result + userAnswers.hashCode()
        result = 31 * result + (prompts?.hashCode() ?: 0)
        result = 31 * result + (auditStatus?.hashCode() ?: 0)
        result = 31 * result + (userGuid?.hashCode() ?: 0)
        result = 31 * result + (operateDate?.hashCode() ?: 0)
        result = 31 * result + (tiMuSource?.hashCode() ?: 0)
        result = 31 * result + (answerIsRight?.hashCode() ?: 0)
        // Long.hashCode combines the high and low 32 bits into one Int.
        result = 31 * result + questionFenZhi.hashCode()
        result = 31 * result + (huiDaCiShu?.hashCode() ?: 0)
        result = 31 * result + (daDuiCiShu?.hashCode() ?: 0)
        result = 31 * result + (huiDaKongShu?.hashCode() ?: 0)
        result = 31 * result + (daDuiKongShu?.hashCode() ?: 0)
        result = 31 * result + (huiDaCiShuBenTiBenLun?.hashCode() ?: 0)
        result = 31 * result + (daDuiCiShuBenTiBenLun?.hashCode() ?: 0)
        result = 31 * result + (huiDaKongShuBenTiBenLun?.hashCode() ?: 0)
        result = 31 * result + (daDuiKongShuBenTiBenLun?.hashCode() ?: 0)
        result = 31 * result + (if (currentQustionHasAnswered) 1 else 0)
        return result
    }

    /**
     * The answer lists print through each AnswerItem's generated toString.
     */
    override fun toString(): String {
        return "QuestionBeanForTianKong(questionID=$questionID, select=$select, rowGuid=$rowGuid, questionType=$questionType, questionContent=$questionContent, contentType=$contentType, contentTypeText=$contentTypeText, questionLevelText=$questionLevelText, questionTypeText=$questionTypeText, questionLevel=$questionLevel, correctAnswers=$correctAnswers, userAnswers=$userAnswers, prompts=$prompts, auditStatus=$auditStatus, userGuid=$userGuid, operateDate=$operateDate, tiMuSource=$tiMuSource, answerIsRight=$answerIsRight, questionFenZhi=$questionFenZhi, huiDaCiShu=$huiDaCiShu, daDuiCiShu=$daDuiCiShu, huiDaKongShu=$huiDaKongShu, daDuiKongShu=$daDuiKongShu, huiDaCiShuBenTiBenLun=$huiDaCiShuBenTiBenLun, daDuiCiShuBenTiBenLun=$daDuiCiShuBenTiBenLun, huiDaKongShuBenTiBenLun=$huiDaKongShuBenTiBenLun, daDuiKongShuBenTiBenLun=$daDuiKongShuBenTiBenLun, currentQustionHasAnswered=$currentQustionHasAnswered)"
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QuestionBeanForTianKong> {
            override fun createFromParcel(parcel: Parcel): QuestionBeanForTianKong {
                return QuestionBeanForTianKong(parcel)
            }

            // Returns a sized array with every slot null, left for the caller to fill.
            override fun newArray(size: Int): Array<QuestionBeanForTianKong?> {
                return arrayOfNulls(size)
            }
        }
    }
}
