/*
 * Holds one parent-sent message; `typeLabel` maps four known type codes to display labels and any
 * other code to the generic message label.
 */
package com.norvelor

/**
 * 家长端给孩子下发的一条消息。
 */
data class ParentMessage(
    val id: String,
    val type: String,     // praise / remind / settings_change / system，其余按留言显示
    val text: String,
    val timeMs: Long
) {
    fun typeLabel(): String =
        when (type) {
            "praise" -> "表扬"
            "remind" -> "超时提醒"
            "settings_change" -> "时间设定"
            "system" -> "家长通知"
            else -> "家长留言"
        }
}
