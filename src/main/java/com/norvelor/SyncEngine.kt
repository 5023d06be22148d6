package com.norvelor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import org.json.JSONObject

/**
 * 云同步：app 在前台时每分钟一次。
 * 轮询（上报今日进度，取绑定信息、设置变更与家长留言）→ 状态上报 → 每日总结上报。
 */
object SyncEngine {
    private const val SYNC_INTERVAL_MS = 60 * 1000L
    private const val CHANNEL_ID = "parent_msg"
    private const val NOTIFICATION_ID = 204

    private val handler = Handler(Looper.getMainLooper())
    private var keepAlive: Runnable? = null
    /** 上次真正发起同步的时刻（elapsedRealtime）；null 表示还没同步过。 */
    private var lastSyncAt: Long? = null

    /** 启动保活循环（主线程，每分钟一次）；已在运行则不重复启动。 */
    fun startKeepAlive(ctx: Context) {
        if (keepAlive != null) return
        val app = ctx.applicationContext
        val r = object : Runnable {
            override fun run() {
                maybeSync(app)
                handler.postDelayed(this, SYNC_INTERVAL_MS)
            }
        }
        keepAlive = r
        handler.post(r)
    }

    /** 结束保活循环。 */
    fun stopKeepAlive() {
        keepAlive?.let { handler.removeCallbacks(it) }
        keepAlive = null
    }

    /** 节流：距上次同步不足一分钟则跳过（首页每 3 秒刷新都会调用）。 */
    fun maybeSync(ctx: Context) {
        val last = lastSyncAt
        if (last != null && SystemClock.elapsedRealtime() - last < SYNC_INTERVAL_MS) return
        syncNow(ctx)
    }

    /** 立即同步一次：需云端已配置且用户已同意上传。 */
    fun syncNow(ctx: Context) {
        if (!CloudApi.isConfigured() || !Prefs.hasAgreedCloudUpload(ctx)) return
        val app = ctx.applicationContext
        lastSyncAt = SystemClock.elapsedRealtime()
        CloudApi.poll(app) { code, data, _ ->
            if (code != 0) return@poll
            if (data != null) takeMessages(app, data)
            reportStateIfNeeded(app)
        }
    }

    // 取出新的家长留言：未见过的存入本地、标记已读，并发一条通知
    private fun takeMessages(ctx: Context, data: JSONObject) {
        val arr = data.optJSONArray("messages") ?: return
        val seen = CloudApi.seenMsgIds(ctx)
        val fresh = ArrayList<ParentMessage>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            val id = o.optString("id", "")
            if (id in seen) continue
            fresh.add(ParentMessage(id, o.optString("type", ""), o.optString("text", ""), o.optLong("timeMs", 0L)))
        }
        if (fresh.isEmpty()) return
        // 按时间先后写入，最新的排在最前
        fresh.sortBy { it.timeMs }
        Prefs.appendParentMessages(ctx, fresh)
        CloudApi.markMsgSeen(ctx, fresh.map { it.id })
        notifyMessages(ctx, fresh)
    }

    // 状态上报（按 StateReporter 判定），之后接每日总结
    private fun reportStateIfNeeded(ctx: Context) {
        val snap = StateReporter.refresh(ctx)
        if (!snap.needReport) {
            reportDailyIfNeeded(ctx)
            return
        }
        CloudApi.reportState(ctx, snap.kind, snap.startMs) { code, _, _ ->
            if (code == 0) StateReporter.markSent(ctx, snap.kind)
            reportDailyIfNeeded(ctx)
        }
    }

    // 每日总结：每个自然日只报一次
    private fun reportDailyIfNeeded(ctx: Context) {
        if (!CloudApi.shouldReportDaily(ctx)) return
        CloudApi.reportDaily(ctx) { code, _, _ ->
            if (code == 0) CloudApi.markDailyReported(ctx)
        }
    }

    private fun notifyMessages(ctx: Context, msgs: List<ParentMessage>) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            val ch = NotificationChannel(CHANNEL_ID, "家长留言", NotificationManager.IMPORTANCE_DEFAULT)
            ch.description = "家长发来表扬、提醒或设置变更时通知"
            nm.createNotificationChannel(ch)
        }
        val latest = msgs.last()
        val title = if (msgs.size == 1) "家长留言 · ${latest.typeLabel()}" else "收到 ${msgs.size} 条家长留言"
        val text = msgs.asReversed().joinToString("\n") { "【${it.typeLabel()}】${it.text}" }
        // 点击打开首页
        val pi = PendingIntent.getActivity(
            ctx, 1, Intent(ctx, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val n = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_study)
            .setContentTitle(title)
            .setContentText("【${latest.typeLabel()}】${latest.text}")
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        nm.notify(NOTIFICATION_ID, n)
    }
}
