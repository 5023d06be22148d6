/*
 * Sends JSON actions to one gateway URL and keeps the device's cloud state in one private
 * SharedPreferences file. Every request goes through post, which runs it on a single background
 * thread and returns (code, data, msg) on the main thread. Actions that need identity are built by
 * postWithIdentity from a lambda that takes the stored device secret, so after re-registration the
 * payload can be rebuilt with the new secret and sent once more. Success handlers write results
 * back to these preferences (bind code, bound parents, settings version), and poll also writes
 * into Prefs, before the caller's callback runs.
 */
package com.norvelor

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * 云端网关客户端。
 *
 * 云端网关地址默认写死；系统属性 norvelor.gateway 可指向别处（如本机替身）。
 */
object CloudApi {
    /**
     * The system property is read once, when the object is first initialised, so setting it later
     * does not change BASE_URL.
     */
    val BASE_URL: String = System.getProperty("norvelor.gateway") ?: "https://gateway.example/device"
    /**
     * The stored bound count is clamped to 0..MAX_PARENTS in saveBoundState, whatever number the
     * gateway returns.
     */
    const val MAX_PARENTS = 2
    private const val PREFS = "norvelor_cloud_v1"

    private const val CONNECT_TIMEOUT_MS = 8000
    private const val READ_TIMEOUT_MS = 8000
    /**
     * Having one worker thread means requests run one at a time, in the order they were submitted.
     * Marking it daemon lets the process exit while a request is still pending.
     */
    private val exec = Executors.newSingleThreadExecutor { r ->
        Thread(r, "norvelor-cloud").apply { isDaemon = true }
    }

    private fun sp(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isConfigured(): Boolean = BASE_URL.isNotBlank()

    // ---------- 本地持有的状态 ----------

    fun deviceId(ctx: Context): String {
        val cur = sp(ctx).getString("device_id", null)
        if (cur != null) return cur
        // Removing the dashes from a random UUID gives 32 hex characters. The id is created on
        // first use and reused after that.
        val id = UUID.randomUUID().toString().replace("-", "")
        sp(ctx).edit().putString("device_id", id).apply()
        return id
    }

    fun deviceSecret(ctx: Context): String? = sp(ctx).getString("device_secret", null)
    private fun saveDeviceSecret(ctx: Context, sec: String) {
        // commit writes synchronously, so the secret is on disk before createDevice calls back.
        // clearDeviceSecret also uses commit, so the old secret is gone before re-registration
        // starts.
        sp(ctx).edit().putString("device_secret", sec).commit()
    }
    private fun clearDeviceSecret(ctx: Context) {
        sp(ctx).edit().remove("device_secret").commit()
    }

    fun boundCount(ctx: Context): Int = sp(ctx).getInt("bound_count", 0)
    fun boundNickname(ctx: Context): String? = sp(ctx).getString("bound_nickname", null)
    fun isBound(ctx: Context): Boolean = boundCount(ctx) > 0

    private fun saveBoundState(ctx: Context, count: Int, nickname: String?) {
        // Example: a parentCount of 5 is stored as 2, and -1 is stored as 0. A null nickname is
        // stored as "", so after this call boundNickname returns "" instead of null.
        sp(ctx).edit()
            .putInt("bound_count", count.coerceIn(0, MAX_PARENTS))
            .putString("bound_nickname", nickname ?: "")
            .apply()
    }

    fun bindCode(ctx: Context): String? = sp(ctx).getString("bind_code", null)
    fun bindCodeExpireAt(ctx: Context): Long = sp(ctx).getLong("bind_code_expire_at", 0)
    private fun saveBindCode(ctx: Context, code: String?, expireAt: Long) {
        // clearBindCode passes a null code, which SharedPreferences treats as removing the key,
        // and sets the expiry to 0.
        sp(ctx).edit().putString("bind_code", code).putLong("bind_code_expire_at", expireAt).apply()
    }
    fun clearBindCode(ctx: Context) = saveBindCode(ctx, null, 0L)

    fun localSettingsVersion(ctx: Context): Int = sp(ctx).getInt("settings_version", 0)
    private fun setLocalSettingsVersion(ctx: Context, v: Int) =
        sp(ctx).edit().putInt("settings_version", v).apply()

    /** 已消费的提醒消息 ID（只保留最近 100 个） */
    fun seenMsgIds(ctx: Context): Set<String> =
        sp(ctx).getStringSet("seen_msg_ids", emptySet()) ?: emptySet()
    /**
     * New ids are merged into the stored set, and only the last 100 are kept in the merged
     * iteration order. Example: 98 stored ids plus 5 new ones gives 103, and 3 are dropped.
     */
    fun markMsgSeen(ctx: Context, ids: Collection<String>) {
        if (ids.isEmpty()) return
        val merged = (seenMsgIds(ctx) + ids).toList().takeLast(100).toSet()
        sp(ctx).edit().putStringSet("seen_msg_ids", merged).apply()
    }

    /** 每个自然日只上报一次「每日总结」 */
    fun lastReportDay(ctx: Context): String? = sp(ctx).getString("last_report_day", null)
    private fun setLastReportDay(ctx: Context, dayKey: String) =
        sp(ctx).edit().putString("last_report_day", dayKey).apply()

    // ---------- 底层 HTTP ----------

    /**
     * POST 一个 JSON action 到网关。回调在**主线程**：
     * - 成功：网关返回 code==0，回调 (0, data, "")
     * - 业务错误：网关 code!=0，回调 (code, null, errorMsg)
     * - 无配置：回调 (-1, null, errorMsg)
     * - 网络异常：回调 (-2, null, errorMsg)
     */
    private fun post(payload: JSONObject, cb: (Int, JSONObject?, String) -> Unit) {
        // The Handler is bound to the main looper, so every callback path, including failures,
        // runs on the UI thread.
        val main = Handler(Looper.getMainLooper())
        if (!isConfigured()) {
            main.post { cb(-1, null, "云端网关未配置（等待开通云接入后填写 BASE_URL）") }
            return
        }
        exec.execute {
            var conn: HttpURLConnection? = null
            try {
                conn = (URL(BASE_URL).openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = CONNECT_TIMEOUT_MS
                    readTimeout = READ_TIMEOUT_MS
                    doOutput = true
                    useCaches = false
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    setRequestProperty("Accept", "application/json")
                }
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use {
                    it.write(payload.toString())
                }
                val code = conn.responseCode
                // A status outside 200..299 reads errorStream instead, and that stream may be
                // null, which gives empty text.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.let { s ->
                    BufferedReader(InputStreamReader(s, Charsets.UTF_8)).use { it.readText() }
                } ?: ""
                // An empty body becomes an empty object, so bizCode falls back to -1 with the
                // default message. A body that is not JSON throws here and is reported as -2 by
                // the catch.
                val body = if (text.isBlank()) JSONObject() else JSONObject(text)
                val bizCode = body.optInt("code", -1)
                if (bizCode == 0) {
                    val data = body.optJSONObject("data")
                    main.post { cb(0, data, "") }
                } else {
                    val msg = body.optString("msg", "云端返回异常")
                    main.post { cb(bizCode, null, msg) }
                }
            } catch (e: Exception) {
                main.post { cb(-2, null, "网络异常：${e.message ?: "请检查网络"}") }
            } finally {
                // The connection is released on every path, including after an exception.
                conn?.disconnect()
            }
        }
    }

    // ---------- 自动设备身份（自愈：device invalid → 重注册 → 重试一次） ----------

    /**
     * 带 deviceSecret 的请求；遇 401（设备失效）自动重注册并重试一次。
     * 回调 (code, data, msg)。
     */
    private fun postWithIdentity(
        ctx: Context,
        build: (secret: String) -> JSONObject,
        cb: (Int, JSONObject?, String) -> Unit
    ) {
        // An unregistered device sends an empty secret instead of skipping the request.
        val secret = deviceSecret(ctx) ?: ""
        post(build(secret)) { code, data, msg ->
            if (code != 401) {
                cb(code, data, msg)
                return@post
            }
            // 设备失效：重注册 → 再发一次（仅一次，防循环）
            reRegister(ctx) { c2, _, m2 ->
                if (c2 != 0) {
                    cb(c2, null, m2)
                    return@reRegister
                }
                // The retry passes cb straight to post, so a second 401 reaches the caller
                // unchanged. This is what limits the retry to one.
                post(build(deviceSecret(ctx) ?: ""), cb)
            }
        }
    }

    /** 需已注册；未注册（或 force）则先注册。回调通过 cb(0,...) 表示就绪。 */
    fun ensureRegistered(ctx: Context, force: Boolean = false, cb: (Int, JSONObject?, String) -> Unit) {
        if (!force && deviceSecret(ctx) != null) {
            // The shortcut reports success with null data, so callers must not expect the
            // createDevice response on this path.
            Handler(Looper.getMainLooper()).post { cb(0, null, "") }
            return
        }
        createDevice(ctx, cb)
    }

    private fun reRegister(ctx: Context, cb: (Int, JSONObject?, String) -> Unit) {
        clearDeviceSecret(ctx)
        createDevice(ctx, cb)
    }

    private fun createDevice(ctx: Context, cb: (Int, JSONObject?, String) -> Unit) {
        val payload = JSONObject().apply {
            put("action", "createDevice")
            put("deviceId", deviceId(ctx))
        }
        post(payload) { code, data, msg ->
            if (code == 0 && data != null && data.has("deviceSecret")) {
                // A success response without deviceSecret is passed through as it is, and no
                // secret is stored.
                val sec = data.getString("deviceSecret")
                saveDeviceSecret(ctx, sec)
                // 新注册的设备初始无绑定（parentCount 0）
                saveBoundState(ctx, 0, null)
                cb(0, data, "")
            } else {
                cb(code, data, msg)
            }
        }
    }

    // ---------- 绑定码 ----------

    /** 生成/换一个绑定码 */
    fun refreshBindCode(ctx: Context, cb: (Int, JSONObject?, String) -> Unit) {
        // Registration comes first, so a first call on a new install runs createDevice and then
        // refreshBindCode.
        ensureRegistered(ctx) { code, _, msg ->
            if (code != 0) { cb(code, null, msg); return@ensureRegistered }
            postWithIdentity(ctx, { secret ->
                JSONObject().apply {
                    put("action", "refreshBindCode")
                    put("deviceId", deviceId(ctx))
                    put("deviceSecret", secret)
                }
            }) { c, d, m ->
                if (c == 0 && d != null) {
                    saveBindCode(ctx, d.getString("bindCode"), d.optLong("bindCodeExpireAt", 0))
                    // If boundParents is missing, the current count is kept. The nickname is
                    // rewritten unchanged, except that a null one becomes "".
                    saveBoundState(ctx, d.optInt("boundParents", boundCount(ctx)), boundNickname(ctx))
                    cb(0, d, "")
                } else {
                    cb(c, d, m)
                }
            }
        }
    }

    // ---------- 轮询 ----------

    /**
     * 上报今日进度并拉取云端的绑定信息与设置变更，一次请求。
     * 401 自动重注册后重试一次。
     */
    fun poll(ctx: Context, cb: (Int, JSONObject?, String) -> Unit) {
        // Today's stats are computed once on the calling thread. A retry after re-registration
        // resends this same snapshot.
        val stats = StatsCalculator.computeToday(ctx)
        val today = JSONObject().apply {
            put("totalMs", stats.totalMs)
            put("studyMs", stats.studyMs)
            put("funMs", stats.funMs)
        }
        postWithIdentity(ctx, { secret ->
            JSONObject().apply {
                put("action", "poll")
                put("deviceId", deviceId(ctx))
                put("deviceSecret", secret)
                put("today", today)
                put("localSettingsVersion", localSettingsVersion(ctx))
            }
        }) { code, data, msg ->
            if (code == 0 && data != null) {
                // 同步绑定家长数与昵称
                val pc = data.optInt("parentCount", boundCount(ctx))
                val nick = data.optString("parentNickname", "")
                // A blank or missing parentNickname keeps the stored nickname, but parentCount
                // still replaces the count.
                saveBoundState(ctx, pc, if (nick.isBlank()) boundNickname(ctx) else nick)
                // 设置同步：云端标记有变更时应用
                if (data.optBoolean("settingsChanged", false) && data.has("settings")) {
                    val s = data.optJSONObject("settings")
                    if (s != null) {
                        // Each missing setting keeps its current local value. The version is
                        // updated only inside this block, so an unchanged-settings poll leaves
                        // localSettingsVersion as it was.
                        Prefs.setDailyLimitMinutes(ctx, s.optInt("funLimit", Prefs.dailyLimitMinutes(ctx)))
                        Prefs.setDailyTotalLimitMinutes(ctx, s.optInt("totalLimit", Prefs.dailyTotalLimitMinutes(ctx)))
                        Prefs.setRingMode(ctx, s.optString("ringMode", Prefs.ringMode(ctx)))
                        setLocalSettingsVersion(ctx, data.optInt("settingsVersion", localSettingsVersion(ctx)))
                    }
                }
                cb(0, data, "")
            } else {
                cb(code, data, msg)
            }
        }
    }

    // ---------- 状态上报 ----------

    /** 上报当前活动状态（类型与开始时间）。 */
    fun reportState(
        ctx: Context, kind: String, startMs: Long,
        cb: (Int, JSONObject?, String) -> Unit
    ) {
        // The state object is built once and shared by the first attempt and the retry.
        val state = JSONObject().apply {
            put("kind", kind)
            put("startMs", startMs)
        }
        postWithIdentity(ctx, { secret ->
            JSONObject().apply {
                put("action", "reportState")
                put("deviceId", deviceId(ctx))
                put("deviceSecret", secret)
                put("state", state)
            }
        }, cb)
    }

    // ---------- 设置回传 ----------

    /** 孩子本地改设置后回传云端；成功则更新本地 settingsVersion */
    fun reportSettingsChange(
        ctx: Context, funLimit: Int, totalLimit: Int, ringMode: String,
        cb: (Int, JSONObject?, String) -> Unit
    ) {
        val settings = JSONObject().apply {
            put("funLimit", funLimit)
            put("totalLimit", totalLimit)
            put("ringMode", ringMode)
        }
        postWithIdentity(ctx, { secret ->
            JSONObject().apply {
                put("action", "reportSettingsChange")
                put("deviceId", deviceId(ctx))
                put("deviceSecret", secret)
                put("settings", settings)
            }
        }) { code, data, msg ->
            if (code == 0 && data != null) {
                // If the response has no settingsVersion, the local version stays as it is.
                setLocalSettingsVersion(ctx, data.optInt("settingsVersion", localSettingsVersion(ctx)))
            }
            cb(code, data, msg)
        }
    }

    // ---------- 每日总结上报 ----------

    /** 上报最近 5 天的 History */
    fun reportDaily(ctx: Context, cb: (Int, JSONObject?, String) -> Unit) {
        // Sends the first five records in the order HistoryStore.load returns them. This method
        // does not call markDailyReported; the caller must do that after a success.
        val recent = HistoryStore.load(ctx).take(5)
        val arr = JSONArray()
        for (r in recent) {
            arr.put(JSONObject().put("day", r.day).put("totalMs", r.totalMs)
                .put("studyMs", r.studyMs).put("funMs", r.funMs))
        }
        postWithIdentity(ctx, { secret ->
            JSONObject().apply {
                put("action", "reportDaily")
                put("deviceId", deviceId(ctx))
                put("deviceSecret", secret)
                put("history", arr)
            }
        }, cb)
    }

    // ---------- 孩子主动解绑 ----------

    /** 孩子发起解绑：上报云端，成功后清本地绑定态。 */
    fun childUnbind(ctx: Context, cb: (Int, JSONObject?, String) -> Unit) {
        postWithIdentity(ctx, { secret ->
            JSONObject().apply {
                put("action", "childUnbind")
                put("deviceId", deviceId(ctx))
                put("deviceSecret", secret)
            }
        }) { code, data, msg ->
            if (code == 0) {
                // The local bound state is cleared only when the gateway reports success. On
                // failure the device still counts as bound.
                saveBoundState(ctx, 0, null)
                clearBindCode(ctx)
                // 解绑后清状态快照
                StateReporter.clear(ctx)
            }
            cb(code, data, msg)
        }
    }

    // ---------- 调度策略 ----------

    /** 当天是否需要走真实上报（每日总结只报一次）。 */
    fun shouldReportDaily(ctx: Context): Boolean {
        val today = Prefs.dayKeyOf(System.currentTimeMillis())
        // The day keys are compared as strings. Any key other than the last stored one, including
        // an earlier one or none, counts as a new day.
        return lastReportDay(ctx) != today
    }

    /**
     * The same key function as shouldReportDaily is used, so once a report is marked,
     * shouldReportDaily returns false until the day key changes.
     */
    fun markDailyReported(ctx: Context) {
        val today = Prefs.dayKeyOf(System.currentTimeMillis())
        setLastReportDay(ctx, today)
    }
}
