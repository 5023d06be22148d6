package com.norvelor

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowUsageStatsManager
import java.util.Calendar
import java.util.TimeZone

/** 测试共用的小工具。 */
object TestSupport {
    const val MIN = 60_000L
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** 云端回调先在后台线程跑完再回主线程：边处理主线程消息边等 cond 成立。 */
    fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "等待超时" }
            Thread.sleep(20)
            idle()
        }
    }

    /** 把本地时区定在此刻约为正午，“今天”的区间就不受测试运行时刻影响。 */
    fun noonHere() {
        val h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - h)))
    }

    /** 前台事件：pkg 在 from 切到前台，到 to 退到后台（to 为 null 表示仍在前台）。 */
    fun usage(pkg: String, from: Long, to: Long? = null) {
        val usm = shadowOf(app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        usm.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
            .setTimeStamp(from).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build())
        if (to != null) usm.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
            .setTimeStamp(to).setEventType(UsageEvents.Event.ACTIVITY_PAUSED).build())
    }

    fun denyUsageAccess() {
        val ops = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName,
            AppOpsManager.MODE_IGNORED)
    }

    /** 直接写入某天一段已结束的学习计时（与 Prefs.closeSession 存的格式相同）。 */
    fun closedSession(s: Long, e: Long) {
        val key = "sessions_" + Prefs.dayKeyOf(e)
        app.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit()
            .putString(key, """[{"s":$s,"e":$e}]""").commit()
    }

    /** 页面 setContentView 放入的根视图，用来 bind 生成的 Binding。 */
    fun root(a: Activity): View = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** 在视图树中找第一个 cls 类型的视图。 */
    fun <T : View> find(root: View, cls: Class<T>): T? {
        if (cls.isInstance(root)) return cls.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cls)?.let { return it }
        return null
    }
}
