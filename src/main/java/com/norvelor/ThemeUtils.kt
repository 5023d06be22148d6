package com.norvelor

import android.content.Context
import android.util.TypedValue

object ThemeUtils {
    /** 取当前主题中颜色属性的值；解析不到返回 0（透明）。 */
    fun color(ctx: Context, attr: Int): Int {
        val tv = TypedValue()
        return if (ctx.theme.resolveAttribute(attr, tv, true)) tv.data else 0
    }
}
