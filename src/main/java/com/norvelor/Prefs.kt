/*
 * Keeps the app's settings and daily records in one private SharedPreferences file, behind getters
 * and setters that each open it by name. Per-day values (limit alerts, break counts, closed study
 * segments) live under keys with an eight-digit day suffix from dayKeyOf. Reading with today's key
 * therefore starts fresh each day, and removeDayKeysBefore can prune old days. A study segment is
 * tracked as a running flag plus a start time: startSession and closeSession toggle them, and
 * closeSession appends the finished s/e pair to the day's JSON array, which the session readers
 * combine with the running part.
 */
package com.norvelor

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Prefs {
    const val FILE = "norvelor"

    private fun sp(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** 时间戳 -> 当天 key（yyyyMMdd）。 */
    fun dayKeyOf(ms: Long): String =
        SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(ms))

    /**
     * Called afresh on every read and write, so a process running past midnight switches to the
     * new day's keys without any reset step.
     */
    private fun todayKey(): String = dayKeyOf(System.currentTimeMillis())

    // ---------- 学习白名单（包名集合） ----------
    fun studyWhitelist(ctx: Context): Set<String> =
        sp(ctx).getStringSet("study_whitelist", emptySet()) ?: emptySet()

    fun setStudyWhitelist(ctx: Context, pkgs: Set<String>) {
        sp(ctx).edit().putStringSet("study_whitelist", pkgs).apply()
    }

    // ---------- 每日娱乐额度（分钟） ----------
    fun dailyLimitMinutes(ctx: Context): Int =
        sp(ctx).getInt("daily_limit_minutes", 120)

    fun setDailyLimitMinutes(ctx: Context, minutes: Int) {
        sp(ctx).edit().putInt("daily_limit_minutes", minutes).apply()
    }

    // ---------- 每日使用总额度（分钟） ----------
    fun dailyTotalLimitMinutes(ctx: Context): Int =
        sp(ctx).getInt("daily_total_limit_minutes", 480)

    fun setDailyTotalLimitMinutes(ctx: Context, minutes: Int) {
        sp(ctx).edit().putInt("daily_total_limit_minutes", minutes).apply()
    }

    // ---------- 圆环显示模式 ----------
    const val MODE_FUN = "fun"
    const val MODE_TOTAL = "total"

    fun ringMode(ctx: Context): String =
        sp(ctx).getString("ring_mode", MODE_FUN) ?: MODE_FUN

    fun setRingMode(ctx: Context, mode: String) {
        sp(ctx).edit().putString("ring_mode", mode).apply()
    }

    // ---------- 主题皮肤（持久） ----------
    const val SKIN_DARK = "dark"        // 默认深色
    const val SKIN_GRAPE = "grape"      // 青提莓果
    const val SKIN_SPRING = "spring"    // 青苹果乐园
    const val SKIN_SAKURA = "sakura"    // 春樱花园
    /**
     * Stored with each privacy agreement; hasAgreedPrivacy counts a consent only if its stored
     * version is at least this value, so raising it makes earlier consents no longer count.
     */
    const val PRIVACY_CONSENT_VERSION = 1

    fun skinId(ctx: Context): String =
        sp(ctx).getString("skin_id", SKIN_DARK) ?: SKIN_DARK

    fun setSkinId(ctx: Context, skin: String) {
        sp(ctx).edit().putString("skin_id", skin).apply()
    }

    /** 皮肤 id -> 中文名（显示用）。 */
    fun skinLabel(skin: String): String = when (skin) {
        SKIN_GRAPE -> "青提莓果"
        SKIN_SPRING -> "青苹果乐园"
        SKIN_SAKURA -> "春樱花园"
        else -> "默认深色"
    }

    /** 皮肤 id -> 该皮肤的主题 style 资源。 */
    fun getSkinThemeResId(ctx: Context): Int = when (skinId(ctx)) {
        // Any unknown or missing skin id falls through to the dark theme, matching skinId's
        // default and skinLabel's fallback.
        SKIN_GRAPE -> R.style.Theme_NorveLor_Grape
        SKIN_SPRING -> R.style.Theme_NorveLor_Spring
        SKIN_SAKURA -> R.style.Theme_NorveLor_Sakura
        else -> R.style.Theme_NorveLor_Dark
    }

    // 按模式取对应额度（分钟）：总使用模式取总额度，其余取娱乐额度
    fun limitMinutes(ctx: Context, mode: String): Int =
        if (mode == MODE_TOTAL) dailyTotalLimitMinutes(ctx) else dailyLimitMinutes(ctx)

    // 当天“该模式额度是否已提醒过一次”标记（key 带日期天然跨天重置）
    fun wasLimitNotified(ctx: Context, mode: String): Boolean =
        sp(ctx).getBoolean("alarm_${todayKey()}_$mode", false)

    /**
     * The mode string goes into the key as given, so the fun and total modes each get their own
     * once-a-day flag.
     */
    fun markLimitNotified(ctx: Context, mode: String) {
        sp(ctx).edit().putBoolean("alarm_${todayKey()}_$mode", true).apply()
    }

    // ---------- 今日休息次数 ----------
    fun todayBreakCount(ctx: Context): Int = sp(ctx).getInt("breaks_${todayKey()}", 0)

    /**
     * Reads the current count and writes count + 1 under the same day key; the first break of a
     * day reads the default 0 and stores 1.
     */
    fun addTodayBreak(ctx: Context) {
        val k = "breaks_${todayKey()}"
        sp(ctx).edit().putInt(k, todayBreakCount(ctx) + 1).apply()
    }

    // ---------- 上一段休息的娱乐 App 包名 ----------
    fun lastBreakPkg(ctx: Context): String? =
        sp(ctx).getString("last_break_pkg", null)

    /**
     * A null pkg passed to putString is treated by SharedPreferences as removing the key, so
     * lastBreakPkg then returns null.
     */
    fun setLastBreakPkg(ctx: Context, pkg: String?) {
        sp(ctx).edit().putString("last_break_pkg", pkg).apply()
    }

    // ---------- 学习时间区间 ----------
    private const val RUNNING_KEY = "session_running"
    private const val RUNNING_START_KEY = "session_start_ms"

    /**
     * Built from the current day on each call, so a closed segment is filed under the day
     * closeSession runs, not the day the segment started.
     */
    private fun closedKey() = "sessions_${todayKey()}"

    /**
     * A missing key yields an empty array; each element is an object with s and e in epoch
     * milliseconds.
     */
    private fun closedArray(ctx: Context): JSONArray =
        JSONArray(sp(ctx).getString(closedKey(), "[]"))

    private fun saveClosed(ctx: Context, arr: JSONArray) {
        sp(ctx).edit().putString(closedKey(), arr.toString()).apply()
    }

    fun isSessionRunning(ctx: Context): Boolean =
        sp(ctx).getBoolean(RUNNING_KEY, false)

    fun sessionStartMs(ctx: Context): Long =
        sp(ctx).getLong(RUNNING_START_KEY, 0L)

    fun startSession(ctx: Context) {
        // 已在计时中则先结束当前段，保证开始/结束严格交替
        if (isSessionRunning(ctx)) {
            closeSession(ctx)
        }
        // The running flag and the start time are written together in one edit.
        sp(ctx).edit()
            .putBoolean(RUNNING_KEY, true)
            .putLong(RUNNING_START_KEY, System.currentTimeMillis())
            .apply()
    }

    /**
     * Returns early when nothing is running, so repeated calls do not append duplicate segments.
     */
    fun closeSession(ctx: Context) {
        if (!isSessionRunning(ctx)) return
        val s = sessionStartMs(ctx)
        val e = System.currentTimeMillis()
        // A segment is saved only if its end is after its start; a zero-length or backwards-clock
        // segment is dropped, but the running state is still cleared below.
        if (e > s) {
            closedArray(ctx).apply {
                put(JSONObject().put("s", s).put("e", e))
                saveClosed(ctx, this)
            }
        }
        sp(ctx).edit().putBoolean(RUNNING_KEY, false).putLong(RUNNING_START_KEY, 0L).apply()
    }

    /** 今日已结束段 + 当前进行中段。 */
    fun sessionsIncludingRunning(ctx: Context): List<Pair<Long, Long>> {
        val list = mutableListOf<Pair<Long, Long>>()
        val arr = closedArray(ctx)
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(o.getLong("s") to o.getLong("e"))
        }
        // The running segment is added as start to now without clipping, so a segment begun before
        // midnight counts in full here, unlike in sessionsForDay.
        if (isSessionRunning(ctx)) {
            val s = sessionStartMs(ctx)
            val e = System.currentTimeMillis()
            if (e > s) list.add(s to e)
        }
        return list
    }

    /**
     * 取某一天（dayStartMs~dayEndMs）的学习时间区间。
     * 读该天的已结束段；若进行中段与这一天有交集，再叠加其在这一天内的部分。
     */
    fun sessionsForDay(ctx: Context, day: String, dayStartMs: Long, dayEndMs: Long): List<Pair<Long, Long>> {
        val list = mutableListOf<Pair<Long, Long>>()
        // 读目标那天的已结束段
        val arr = JSONArray(sp(ctx).getString("sessions_$day", "[]"))
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(o.getLong("s") to o.getLong("e"))
        }
        // 叠加进行中段（裁剪到当天起止）
        if (isSessionRunning(ctx)) {
            // Clipping example: a segment running since one hour before dayStartMs gets s =
            // dayStartMs; if that day has already ended, s >= dayEndMs is possible and nothing is
            // added, otherwise e is the smaller of now and dayEndMs.
            val s = maxOf(sessionStartMs(ctx), dayStartMs)
            if (s < dayEndMs) {
                val e = minOf(System.currentTimeMillis(), dayEndMs)
                if (e > s) list.add(s to e)
            }
        }
        return list
    }

    /** 清掉 cutoffDay（不含）之前所有按天存的键（alarm_/breaks_/sessions_）。
     *  key 中日期为 yyyyMMdd，字典序即时间序。 */
    fun removeDayKeysBefore(ctx: Context, cutoffDay: String) {
        // Uses find without anchors, so it takes the first eight-digit run after any of the three
        // prefixes anywhere in a key; keys with no such match are kept.
        val re = Regex("""(?:alarm_|breaks_|sessions_)(\d{8})""")
        val sp = sp(ctx)
        val ed = sp.edit()
        // Removals are gathered in one editor while iterating sp.all, then applied once. The test
        // is a plain string compare, so cutoffDay must also be eight digits.
        sp.all.keys.forEach { k -> re.find(k)?.let { if (it.groupValues[1] < cutoffDay) ed.remove(k) } }
        ed.apply()
    }

    /** 今日总学习时长（ms）：已结束段 + 进行中段。 */
    fun sessionTotalMs(ctx: Context): Long {
        var ms = 0L
        // Each pair adds max(e - s, 0); for example, closed 1000–4000 plus running 5000–6000 gives
        // 4000 ms.
        for ((s, e) in sessionsIncludingRunning(ctx)) ms += (e - s).coerceAtLeast(0)
        return ms
    }

    /** 当前进行中段已计时长（ms）；未在计时返回 0。 */
    fun runningSessionMs(ctx: Context): Long {
        if (!isSessionRunning(ctx)) return 0L
        return (System.currentTimeMillis() - sessionStartMs(ctx)).coerceAtLeast(0)
    }

    /** 今日最后一段已结束学习的时长（ms）；一段都没有则 0。 */
    fun lastClosedSessionMs(ctx: Context): Long {
        val arr = closedArray(ctx)
        if (arr.length() == 0) return 0L
        // Takes the array's last element, which is the latest closed segment because closeSession
        // only appends.
        val o = arr.getJSONObject(arr.length() - 1)
        return (o.getLong("e") - o.getLong("s")).coerceAtLeast(0)
    }

    // ---------- 隐私同意记录 ----------
    fun hasAgreedPrivacy(ctx: Context): Boolean {
        val p = sp(ctx)
        // Both the version and the flag must pass; a stored version of 0 fails even if the flag is
        // set.
        return p.getInt("privacy_consent_version", 0) >= PRIVACY_CONSENT_VERSION
            && p.getBoolean("privacy_agreed", false)
    }

    /**
     * agreedAtMs defaults to the current time; the flag, the version and the time are written in
     * one edit.
     */
    fun setAgreedPrivacy(ctx: Context, agreedAtMs: Long = System.currentTimeMillis()) {
        sp(ctx).edit()
            .putBoolean("privacy_agreed", true)
            .putInt("privacy_consent_version", PRIVACY_CONSENT_VERSION)
            .putLong("privacy_agreed_at_ms", agreedAtMs)
            .apply()
    }

    fun privacyAgreedAtMs(ctx: Context): Long = sp(ctx).getLong("privacy_agreed_at_ms", 0L)

    // ---------- 独立的“上传个人信息同意”（与隐私同意分离）----------
    fun hasAgreedCloudUpload(ctx: Context): Boolean = sp(ctx).getBoolean("cloud_upload_agreed", false)

    fun setAgreedCloudUpload(ctx: Context, agreedAtMs: Long = System.currentTimeMillis()) {
        sp(ctx).edit().putBoolean("cloud_upload_agreed", true).putLong("cloud_upload_agreed_at_ms", agreedAtMs).apply()
    }

    // 清掉本地上传同意状态；隐私总同意不清。
    fun clearAgreedCloudUpload(ctx: Context) {
        // Writes false and 0 rather than removing the keys; hasAgreedCloudUpload reads false in
        // both cases.
        sp(ctx).edit().putBoolean("cloud_upload_agreed", false).putLong("cloud_upload_agreed_at_ms", 0L).apply()
    }

    private fun parentMsgKey() = "parent_msgs_v1"

    /**
     * Missing fields fall back to an empty string or 0, so a partial entry still parses, but
     * getJSONObject throws on a non-object element.
     */
    fun parentMessages(ctx: Context): List<ParentMessage> {
        val arr = JSONArray(sp(ctx).getString(parentMsgKey(), "[]"))
        return List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            ParentMessage(
                id = o.optString("id", ""),
                type = o.optString("type", ""),
                text = o.optString("text", ""),
                timeMs = o.optLong("timeMs", 0L),
            )
        }
    }

    fun appendParentMessages(ctx: Context, msgs: List<ParentMessage>) {
        // An empty list returns before any read or write.
        if (msgs.isEmpty()) return
        val current = parentMessages(ctx).toMutableList()
        val seen = current.mapTo(HashSet()) { it.id }
        // Each new message is inserted at the front, so stored A, B plus incoming C, D gives D, C,
        // A, B. A non-empty id already seen, whether stored or earlier in msgs, is skipped, while
        // messages with empty ids are never deduplicated. Only the first 20 are saved, which drops
        // the oldest stored entries.
        for (msg in msgs) {
            if (msg.id.isNotEmpty() && !seen.add(msg.id)) continue
            current.add(0, msg)
        }
        val arr = JSONArray()
        for (msg in current.take(20)) {
            arr.put(
                JSONObject()
                    .put("id", msg.id)
                    .put("type", msg.type)
                    .put("text", msg.text)
                    .put("timeMs", msg.timeMs)
            )
        }
        sp(ctx).edit().putString(parentMsgKey(), arr.toString()).apply()
    }

    /**
     * After removal, parentMessages reads the default empty array.
     */
    fun clearParentMessages(ctx: Context) {
        sp(ctx).edit().remove(parentMsgKey()).apply()
    }

}
