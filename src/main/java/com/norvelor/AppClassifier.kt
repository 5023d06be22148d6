package com.norvelor

/** 应用分类：只有白名单里勾选的应用算学习，其余前台应用算娱乐。 */
object AppClassifier {
    fun isStudy(pkg: String?, whitelist: Set<String>): Boolean =
        !pkg.isNullOrBlank() && pkg in whitelist

    /** 设置页展示的分类说明。 */
    fun describeCategories(): String =
        "学习：白名单中勾选的应用，以及「开始学习」计时的时段\n" +
            "娱乐：其余应用在前台的时间（学习计时中不算娱乐）\n" +
            "不计入：桌面、系统界面与本应用"
}
