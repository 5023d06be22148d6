/*
 * Compares today's usage with a per-mode minute limit from `Prefs` and posts one
 * sound-and-vibration notification once the limit is reached. The total mode measures total usage;
 * any other mode measures entertainment time. The mode is marked as notified before posting, so
 * later checks stay silent while that flag is set. The notification channel is created lazily on
 * the first post.
 */
package com.norvelor

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.provider.Settings

import androidx.core.app.NotificationCompat

/**
 * 限额提醒：今日娱乐时长或总使用时长达到设定额度（分钟）时，
 * 发出一次带声音与震动的通知；该口径已提醒过则不再重复。
 */
object LimitNotifier {
    private const val CHANNEL_ID = "limit_alarm"
    private const val NOTIFICATION_ID = 202

    /** 检查并在达到额度且今日尚未提醒时发出通知。 */
    fun checkAndNotify(ctx: Context) {
        // Computes fresh statistics for callers that have none.
        checkAndNotify(ctx, StatsCalculator.computeToday(ctx))
    }

    /** 同上，但复用调用方已算好的今日统计。 */
    fun checkAndNotify(ctx: Context, stats: StatsCalculator.TodayStats) {
        val mode = Prefs.ringMode(ctx) // "total" 按总使用计，其余按娱乐时长计
        val cfg = Prefs.limitMinutes(ctx, mode)
        // Zero or a negative value means the mode has no limit.
        if (cfg <= 0) return // 该口径未设限额
        // For example, 90 minutes gives 5,400,000 ms; the Long literal keeps the product in Long.
        val limitMs = cfg * 60_000L
        val usedMs = if (mode == Prefs.MODE_TOTAL) stats.totalMs else stats.funMs

        // Reaching the limit exactly counts as used up.
        if (usedMs >= limitMs && !Prefs.wasLimitNotified(ctx, mode)) {
            // Marked before posting, so repeated checks cannot post twice.
            Prefs.markLimitNotified(ctx, mode)
            val title = if (mode == Prefs.MODE_TOTAL) "今日使用总额度已用完" else "今日娱乐额度已用完"
            val text = "今日已用 ${Formatters.cn(usedMs)}（额度 ${Formatters.cn(limitMs)}），计时继续，圆环将变为橙色提醒"
            notify(ctx, title, text)
        }
    }

    private fun notify(ctx: Context, title: String, text: String) {
        createChannel(ctx)
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, which opens the
        // main screen.
        val pi = PendingIntent.getActivity(
            ctx, 0, Intent(ctx, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notification = NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_study)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            .setContentIntent(pi)
            .build()
        // A fixed id means a later alert replaces the earlier one instead of stacking.
        nm.notify(NOTIFICATION_ID, notification)
    }

    private fun createChannel(ctx: Context) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Created only if absent, so these channel settings apply just on first creation.
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            val ch = NotificationChannel(
                CHANNEL_ID,
                "限额提醒",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "今日使用/娱乐额度用完时提醒（带声音与震动）"
                enableVibration(true)
                // Android's pattern format: wait 0 ms, vibrate 400 ms, pause 200 ms, vibrate 400
                // ms.
                vibrationPattern = longArrayOf(0, 400, 200, 400)
                setSound(
                    Settings.System.DEFAULT_NOTIFICATION_URI,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            nm.createNotificationChannel(ch)
        }
    }
}
