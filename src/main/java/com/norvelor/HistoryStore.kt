/*
 * Stores per-day usage totals as a JSON array in shared preferences, written newest first.
 * `refresh` computes each missing past day in the five-day window through
 * `StatsCalculator.computeDay`, then drops older records and the older per-day keys in `Prefs`.
 * The in-memory `settledDay` limits that work to one pass per calendar day per process. `load`
 * returns an empty list when the stored string is not a valid array.
 */
package com.norvelor

import android.content.Context
import android.content.SharedPreferences

import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * 历史数据：维护「最近 5 天」每天的使用总额与学习时长，更早的数据会自动清除。
 */
object HistoryStore {
    private const val KEY_HISTORY = "history_days_v1"
    const val KEEP_DAYS = 5

    data class DayRecord(val day: String, val totalMs: Long, val studyMs: Long) {
        /**
         * Clamped at zero, so a record with total 100 and study 120 gives 0 rather than -20.
         */
        val funMs: Long get() = (totalMs - studyMs).coerceAtLeast(0L)
    }

    private fun sp(ctx: Context): SharedPreferences = ctx.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE)

    /**
     * Held only in memory, so a new process runs one more pass; days already stored are still
     * skipped there.
     */
    private var settledDay: String? = null

    fun load(ctx: Context): List<DayRecord> {
        val raw = sp(ctx).getString(KEY_HISTORY, "[]")
        val arr = try {
            JSONArray(raw)
        } catch (_: Exception) {
            return emptyList()
        }
        val list = ArrayList<DayRecord>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(
                DayRecord(
                    o.getString("day"),
                    o.getLong("totalMs"),
                    o.getLong("studyMs")
                )
            )
        }
        // With the eight-digit year-month-day keys that `dayStartOf` parses, string order matches
        // date order.
        return list.sortedByDescending { it.day }
    }

    private fun save(ctx: Context, days: List<DayRecord>) {
        val arr = JSONArray()
        days.sortedByDescending { it.day }.forEach { d ->
            arr.put(
                JSONObject()
                    .put("day", d.day)
                    .put("totalMs", d.totalMs)
                    .put("studyMs", d.studyMs)
            )
        }
        sp(ctx).edit().putString(KEY_HISTORY, arr.toString()).apply()
    }

    /** 由 dayKey（如 "20260101"）反推当天零点的时间戳（本地时区）。 */
    private fun dayStartOf(day: String): Long {
        // Keys shorter than eight characters throw here.
        val y = day.substring(0, 4).toInt()
        val m = day.substring(4, 6).toInt()
        val d = day.substring(6, 8).toInt()
        val cal = Calendar.getInstance()
        // Clearing first removes leftover fields such as milliseconds, so the result is exactly
        // local midnight.
        cal.clear()
        // Calendar months are zero-based, hence m - 1.
        cal.set(y, m - 1, d, 0, 0, 0)
        return cal.timeInMillis
    }

    /**
     * 补算「最近 5 天」每一天的日总账，并裁剪 5 天前的历史。
     *
     * 只记录过去的日子，今天跳过。
     * 同一天只会重算一次：已写入的过去几天本身不会再变，
     * 下次过了零点，自然会把刚结束的那天算进来。
     */
    fun refresh(ctx: Context) {
        // 没有使用统计权限时无法重算历史日，直接跳过
        if (!UsageStatsHelper.hasPermission(ctx)) return

        val today = Prefs.dayKeyOf(System.currentTimeMillis())
        // Once settled, later calls return at once until the day key changes after midnight.
        if (settledDay == today) return

        val records = load(ctx)
        val existing = records.associateBy { it.day }
        // Seeded with every loaded record so the pruning below can see and drop old ones.
        val result = LinkedHashMap<String, DayRecord>()
        for (r in records) {
            result[r.day] = r
        }
        var added = false

        // For today 20260110 this visits 20260109 back to 20260105.
        for (i in 1..KEEP_DAYS) {
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_YEAR, -i)
            val k = Prefs.dayKeyOf(cal.timeInMillis)
            // 跳过今天；历史日已算过就沿用，不重复算
            if (k >= today) continue
            if (existing.containsKey(k)) continue
            val start = dayStartOf(k)
            // The day ends at the next local midnight: 23 or 25 hours later on a daylight-saving switch day.
            val end = Calendar.getInstance().apply { timeInMillis = start; add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis
            val stats = StatsCalculator.computeDay(ctx, k, start, end)
            result[k] = DayRecord(k, stats.totalMs, stats.studyMs)
            added = true
        }

        // 裁剪：仅保留最近 KEEP_DAYS 天；今天也不写入历史区
        val keepFrom = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -KEEP_DAYS)
        }
        // The cutoff is five days ago, so the kept range matches exactly the days the loop fills.
        val cutoffKey = Prefs.dayKeyOf(keepFrom.timeInMillis)
        val kept = result.values.filter { it.day >= cutoffKey && it.day < today }
        // Writes only when a day was added or records were pruned.
        if (added || kept.size != result.size) {
            save(ctx, kept)
            // 同步清掉早于保留窗口的按天数据
            Prefs.removeDayKeysBefore(ctx, cutoffKey)
        }
        // Set even when nothing was written, so an unchanged window is not rescanned today.
        settledDay = today
    }
}
