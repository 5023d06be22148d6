/*
 * Decides whether the device is studying, on fun apps or idle, and whether that state should be
 * reported, keeping its bookkeeping in a preferences file separate from Prefs. detect gives the
 * raw kind. refresh records when the current kind began and applies heartbeat and minimum-gap
 * throttles against the last sent kind. refresh never updates the sent record, so the caller must
 * call markSent after reporting, or every later refresh keeps asking to report. clear wipes only
 * this file.
 */
package com.norvelor

import android.content.Context

/**
 * 本机当前状态判定。
 *
 * kind: study / fun / idle
 *  - 学习中：专注段在计时，或前台 app 被判定为学习
 *  - 娱乐中：前台是非学习的 app
 *  - 休息中：未在专注计时，且无前台或前台可忽略
 *
 * 本类给出状态快照与是否需要上报的判定，上报由调用方完成。
 */
object StateReporter {
    private const val PREFS = "norvelor_state_v1"
    private const val KEY_KIND = "state_kind"
    private const val KEY_START = "state_start_ms"
    private const val KEY_SENT_KIND = "state_sent_kind"
    private const val KEY_LAST_SENT = "state_last_sent_ms"

    const val KIND_STUDY = "study"
    const val KIND_FUN = "fun"
    const val KIND_IDLE = "idle"

    /** 同 kind 心跳上报间隔（5 分钟）。 */
    private const val HEARTBEAT_MS = 5 * 60 * 1000L
    /** 两次上报之间的最短间隔（force 时不受限）。 */
    private const val MIN_GAP_MS = 10 * 1000L

    private fun sp(ctx: Context) =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** 立即判定当前 kind（纯读取，无副作用）。 */
    fun detect(ctx: Context): String {
        // 专注计时在跑：按学习算
        if (Prefs.isSessionRunning(ctx)) return KIND_STUDY

        val pkg = UsageStatsHelper.foregroundPackage(ctx)
        // 无前台或前台可忽略 => 休息
        if (pkg == null || UsageStatsHelper.isIgnorable(ctx, pkg)) return KIND_IDLE

        val wl = Prefs.studyWhitelist(ctx)
        return if (AppClassifier.isStudy(pkg, wl)) KIND_STUDY else KIND_FUN
    }

    data class Snapshot(
        val kind: String,
        val startMs: Long,
        val needReport: Boolean,
    )

    /**
     * 判定当前 kind 并给出是否需要上报。
     * - 与已发送 kind 相同且未到心跳间隔：不上报；
     * - 非 force 且距上次发送不足 MIN_GAP_MS：不上报；
     * - 其余情况上报。
     *
     * 持久化：状态切换 / 首次时登记本轮的开始时刻；同轮保持原起始时刻不动。
     */
    fun refresh(ctx: Context, force: Boolean = false): Snapshot {
        val now = System.currentTimeMillis()
        val kind = detect(ctx)

        val p = sp(ctx)
        val prevKind = p.getString(KEY_KIND, null)
        var start = p.getLong(KEY_START, 0L)
        val sentKind = p.getString(KEY_SENT_KIND, null)
        val lastSent = p.getLong(KEY_LAST_SENT, 0L)

        // 状态变化或首次：登记本轮起始并落盘
        if (prevKind != kind || start <= 0L) {
            start = now
            p.edit().putString(KEY_KIND, kind).putLong(KEY_START, start).apply()
        }

        val sameAsSent = sentKind == kind
        val sinceSent = now - lastSent

        if (sameAsSent && sinceSent < HEARTBEAT_MS) return Snapshot(kind, start, false)
        /**
         * Runs after the heartbeat check, so force bypasses only this gap: a changed kind 4 s
         * after the last send is held back unless force is true, and a lastSent of 0 means nothing
         * has been sent yet and never blocks.
         */
        if (!force && lastSent > 0L && sinceSent < MIN_GAP_MS) return Snapshot(kind, start, false)
        return Snapshot(kind, start, true)
    }

    /** 上报成功后由调用方落盘已发送状态。 */
    fun markSent(ctx: Context, kind: String) {
        sp(ctx).edit()
            .putString(KEY_SENT_KIND, kind)
            .putLong(KEY_LAST_SENT, System.currentTimeMillis())
            .apply()
    }

    /** 清除状态快照与发送记录。 */
    fun clear(ctx: Context) {
        sp(ctx).edit().clear().apply()
    }
}
