/*
 * Holds one quiz question with its options, answer data and per-question counters, and lets it
 * move between Android components as a Parcelable. The secondary constructor rebuilds an instance
 * by reading a Parcel in exactly the sequence that writeToParcel writes it. The CREATOR companion
 * hands that constructor to the framework. equals and hashCode cover the same properties,
 * including the body property questionId, so two beans are equal only when every one of them
 * matches. Several properties are var, so changing one after the bean is put in a hash-based
 * collection changes its hash code.
 */
package quiz

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so a bean can be built with no arguments. questionType and
 * questionTypeText default to an empty string, the other text fields default to null, and both
 * Boolean flags start false.
 */
class QuestionBean(
    val selected: Boolean = false,

    // 题目编号
    val rowGuid: String? = null,

    // 题目类型
    var questionType: String? = "",

    // 题库内容
    var questionContent: String? = null,

    //题目内容类型
    val contentType: String? = null,

    //题目内容类型中文
    val contentTypeText: String? = null,

    // 题目级别中文
    val questionLevelText: String? = null,

    //题目类型中文
    val questionTypeText: String? = "",

    //题目级别
    val questionLevel: String? = null,

    //题目标准答案
    var correctAnswers: String? = null,

    //用户答案
    val userAnswers: String? = null,

    //提示内容
    var prompts: String? = null,

    //后台审核状态
    val auditStatus: String? = null,

    //题目编写者
    val userGuid: String? = null,

    //编写编辑日期
    val operateDate: String? = null,

    //题目来源
    var tiMuSource: String? = null,

    //答题是否正确
    val answerIsRight: String? = null,

    //每题分值
    var questionScore: Long = 0L,

    //总答题次数
    var answerCount: Int? = null,

    //总答对数量
    var correctCount: Int? = null,

    //选项A
    var optionA: String? = null,

    //选项B
    var optionB: String? = null,

    //选项C
    var optionC: String? = null,

    //选项D
    var optionD: String? = null,

    //选项E
    var optionE: String? = null,

    //选项F
    var optionF: String? = null,

    //答题次数/总答题次数
    var answerCountTopic: Int? = null,

    //答对次数/总答对数量
    var correctCountTopic: Int? = null,

    //选项A用户选择过的次数
    val userChoiceCountA: Int? = null,

    //选项B用户选择过的次数
    val userChoiceCountB: Int? = null,

    //选项C用户选择过的次数
    val userChoiceCountC: Int? = null,

    //选项D用户选择过的次数
    val userChoiceCountD: Int? = null,

    //选项E用户选择过的次数
    val userChoiceCountE: Int? = null,

    //选项F用户选择过的次数
    val userChoiceCountF: Int? = null,

    //是否回答过这道题
    var currentAnswered: Boolean = false
) : Parcelable {
    /**
     * questionId is declared in the body, not the constructor, so neither constructor sets it and
     * it is not part of the Parcel data. It starts at 0 and must be assigned afterwards, yet it
     * still takes part in equals, hashCode and toString.
     */
    var questionId: Int = 0


    // 伴生对象
    companion object CREATOR : Parcelable.Creator<QuestionBean> {
        /**
         * The companion is named CREATOR, so the class exposes a static CREATOR field, which is
         * the name the Parcelable framework looks up to rebuild instances.
         */
        override fun createFromParcel(parcel: android.os.Parcel): QuestionBean = QuestionBean(parcel)
        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<QuestionBean?> = arrayOfNulls(size)
    }

    // 从 Parcel 反序列化的构造函数
    constructor(parcel: android.os.Parcel) : this(
        // 必须按照 writeToParcel 中的顺序字段
        selected = parcel.readByte() == 1.toByte(),
        rowGuid = parcel.readString(),
        questionType = parcel.readString(),
        questionContent = parcel.readString(),
        contentType = parcel.readString(),
        contentTypeText = parcel.readString(),
        questionLevelText = parcel.readString(),
        questionTypeText = parcel.readString(),
        questionLevel = parcel.readString(),
        auditStatus = parcel.readString(),
        userGuid = parcel.readString(),
        operateDate = parcel.readString(),
        tiMuSource = parcel.readString(),
        answerIsRight = parcel.readString(),
        questionScore = parcel.readLong(),
        prompts = parcel.readString(),
        // 以下为可空 Int / String 字段，和 writeToParcel 的写入顺序保持一致
        answerCount = parcel.readValue(Int::class.java.classLoader) as? Int,
        correctCount = parcel.readValue(Int::class.java.classLoader) as? Int,
        optionA = parcel.readString(),
        optionB = parcel.readString(),
        optionC = parcel.readString(),
        optionD = parcel.readString(),
        optionE = parcel.readString(),
        optionF = parcel.readString(),
        answerCountTopic = parcel.readValue(Int::class.java.classLoader) as? Int,
        correctCountTopic = parcel.readValue(Int::class.java.classLoader) as? Int,
        currentAnswered = parcel.readByte() == 1.toByte()
    )

    /**
     * Checks identity first, then type, then compares questionId and every constructor property
     * one by one, returning false at the first mismatch. Nullable fields compare with ==, so two
     * nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuestionBean) return false

        if (questionId != other.questionId) return false
        if (selected != other.selected) return false
        if (rowGuid != other.rowGuid) return false
        if (questionType != other.questionType) return false
        if (questionContent != other.questionContent) return false
        if (contentType != other.contentType) return false
        if (contentTypeText != other.contentTypeText) return false
        if (questionLevelText != other.questionLevelText) return false
        if (questionTypeText != other.questionTypeText) return false
        if (questionLevel != other.questionLevel) return false
        if (correctAnswers != other.correctAnswers) return false
        if (userAnswers != other.userAnswers) return false
        if (prompts != other.prompts) return false
        if (auditStatus != other.auditStatus) return false
        if (userGuid != other.userGuid) return false
        if (operateDate != other.operateDate) return false
        if (tiMuSource != other.tiMuSource) return false
        if (answerIsRight != other.answerIsRight) return false
        if (questionScore != other.questionScore) return false
        if (answerCount != other.answerCount) return false
        if (correctCount != other.correctCount) return false
        if (optionA != other.optionA) return false
        if (optionB != other.optionB) return false
        if (optionC != other.optionC) return false
        if (optionD != other.optionD) return false
        if (optionE != other.optionE) return false
        if (optionF != other.optionF) return false
        if (answerCountTopic != other.answerCountTopic) return false
        if (correctCountTopic != other.correctCountTopic) return false
        if (userChoiceCountA != other.userChoiceCountA) return false
        if (userChoiceCountB != other.userChoiceCountB) return false
        if (userChoiceCountC != other.userChoiceCountC) return false
        if (userChoiceCountD != other.userChoiceCountD) return false
        if (userChoiceCountE != other.userChoiceCountE) return false
        if (userChoiceCountF != other.userChoiceCountF) return false
        if (currentAnswered != other.currentAnswered) return false

        return true
    }

    /**
     * Folds the same properties as equals into one Int, multiplying the running value by 31 before
     * adding each one, so equal beans share a hash. A null field adds 0, a Boolean adds 1 or 0,
     * and a nullable Int adds its own value. Example: questionId 3 with selected true gives 3,
     * then 31 * 3 + 1 = 94 before rowGuid is folded in. Int arithmetic wraps silently on overflow.
     */
    override fun hashCode(): Int {
        var result = questionId
        result = 31 * result + (if (selected) 1 else 0)
        result = 31 * result + (rowGuid?.hashCode() ?: 0)
        result = 31 * result + (questionType?.hashCode() ?: 0)
        result = 31 * result + (questionContent?.hashCode() ?: 0)
        result = 31 * result + (contentType?.hashCode() ?: 0)
        result = 31 * result + (contentTypeText?.hashCode() ?: 0)
        result = 31 * result + (questionLevelText?.hashCode() ?: 0)
        result = 31 * result + (questionTypeText?.hashCode() ?: 0)
        result = 31 * result + (questionLevel?.hashCode() ?: 0)
        result = 31 * result + (correctAnswers?.hashCode() ?: 0)
        result = 31 * result + (userAnswers?.hashCode() ?: 0)
        result = 31 * result + (prompts?.hashCode() ?: 0)
        result = 31 * result + (auditStatus?.hashCode() ?: 0)
        result = 31 * result + (userGuid?.hashCode() ?: 0)
        result = 31 * result + (operateDate?.hashCode() ?: 0)
        result = 31 * result + (tiMuSource?.hashCode() ?: 0)
        result = 31 * result + (answerIsRight?.hashCode() ?: 0)
        // Long.hashCode mixes the upper and lower 32 bits, so scores beyond the Int range still
        // contribute.
        result = 31 * result + questionScore.hashCode()
        result = 31 * result + (answerCount ?: 0)
        result = 31 * result + (correctCount ?: 0)
        result = 31 * result + (optionA?.hashCode() ?: 0)
        result = 31 * result + (optionB?.hashCode() ?: 0)
        result = 31 * result + (optionC?.hashCode() ?: 0)
        result = 31 * result + (optionD?.hashCode() ?: 0)
        result = 31 * result + (optionE?.hashCode() ?: 0)
        result = 31 * result + (optionF?.hashCode() ?: 0)
        result = 31 * result + (answerCountTopic ?: 0)
        result = 31 * result + (correctCountTopic ?: 0)
        result = 31 * result + (userChoiceCountA?.hashCode() ?: 0)
        result = 31 * result + (userChoiceCountB?.hashCode() ?: 0)
        result = 31 * result + (userChoiceCountC?.hashCode() ?: 0)
        result = 31 * result + (userChoiceCountD?.hashCode() ?: 0)
        result = 31 * result + (userChoiceCountE?.hashCode() ?: 0)
        result = 31 * result + (userChoiceCountF?.hashCode() ?: 0)
        result = 31 * result + (if (currentAnswered) 1 else 0)
        return result
    }

    override fun toString(): String {
        // Some labels differ from the property names: questionFenZhi shows questionScore,
        // huiDaCiShu shows answerCount, and daDuiCiShu shows correctCount. The xuanXiang labels
        // show the options, the BenTiBenLun labels show the Topic counters, and the countUserXuan
        // labels show the userChoiceCount fields.
        return "QuestionBeanForXuanZe(questionID=$questionId, select=$selected, rowGuid=$rowGuid, questionType=$questionType, questionContent=$questionContent, contentType=$contentType, contentTypeText=$contentTypeText, questionLevelText=$questionLevelText, questionTypeText=$questionTypeText, questionLevel=$questionLevel, correctAnswers=$correctAnswers, userAnswers=$userAnswers, prompts=$prompts, auditStatus=$auditStatus, userGuid=$userGuid, operateDate=$operateDate, tiMuSource=$tiMuSource, answerIsRight=$answerIsRight, questionFenZhi=$questionScore, huiDaCiShu=$answerCount, daDuiCiShu=$correctCount, xuanXiangA=$optionA, xuanXiangB=$optionB, xuanXiangC=$optionC, xuanXiangD=$optionD, xuanXiangE=$optionE, xuanXiangF=$optionF, huiDaCiShuBenTiBenLun=$answerCountTopic, daDuiCiShuBenTiBenLun=$correctCountTopic, countUserXuanA=$userChoiceCountA, countUserXuanB=$userChoiceCountB, countUserXuanC=$userChoiceCountC, countUserXuanD=$userChoiceCountD, countUserXuanE=$userChoiceCountE, countUserXuanF=$userChoiceCountF, currentQustionHasAnswered=$currentAnswered)"
    }

    // 实现 Parcelable 接口
    override fun describeContents(): Int = 0

    /**
     * Writes fields in a fixed sequence that the Parcel constructor reads back one for one.
     * Reordering a line here or there, or adding a field to only one side, shifts every later read
     * onto the wrong data.
     */
    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        // Booleans travel as one byte, 1 for true and 0 for false; the reading side treats only 1
        // as true.
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(rowGuid)
        parcel.writeString(questionType)
        parcel.writeString(questionContent)
        parcel.writeString(contentType)
        parcel.writeString(contentTypeText)
        parcel.writeString(questionLevelText)
        parcel.writeString(questionTypeText)
        parcel.writeString(questionLevel)
        parcel.writeString(auditStatus)
        parcel.writeString(userGuid)
        parcel.writeString(operateDate)
        parcel.writeString(tiMuSource)
        parcel.writeString(answerIsRight)
        // questionScore is a non-null Long, so it uses writeLong, and it must stay ahead of
        // prompts to match the reading side.
        parcel.writeLong(questionScore)
        parcel.writeString(prompts)


        // The nullable Int counters go through writeValue, which stores a type tag with the value
        // and so can carry null. The reader gets them back with readValue and casts with as? Int,
        // which yields null when null was written.
        parcel.writeValue(answerCount)
        parcel.writeValue(correctCount)
        // Option texts use writeString, which accepts null and reads back as null.
        parcel.writeString(optionA)
        parcel.writeString(optionB)
        parcel.writeString(optionC)
        parcel.writeString(optionD)
        parcel.writeString(optionE)
        parcel.writeString(optionF)
        parcel.writeValue(answerCountTopic)
        parcel.writeValue(correctCountTopic)

        // currentAnswered is written last and read last. Only the fields written here are carried,
        // so the Parcel constructor leaves every other constructor property at its default.
        parcel.writeByte(if (currentAnswered) 1 else 0)
    }
}
