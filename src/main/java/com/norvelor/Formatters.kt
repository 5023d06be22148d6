package com.norvelor

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Formatters {
    /** 今天的日期与星期，如「12月16日 星期三」。 */
    fun dateLine(): String = SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(Date())

    /** 时长的中文写法：1小时5分钟 / 45分钟 / 0分钟。 */
    fun cn(ms: Long): String {
        val min = ms.coerceAtLeast(0) / 60_000
        val h = min / 60
        return if (h > 0) "${h}小时${min % 60}分钟" else "${min}分钟"
    }

    /** 计时器显示，如 01:05:09。 */
    fun clock(ms: Long): String {
        val s = ms.coerceAtLeast(0) / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    }
}
