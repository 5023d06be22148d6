/*
 * Shows the study session state and sends start or stop actions to `TimeTrackerService`. Whether a
 * session is running is read from `Prefs` each time, so the screen reflects whatever the service
 * has recorded. Between `onResume` and `onPause`, a self-reposting runnable refreshes the views
 * every second. Session time is read on each tick, but today's statistics are recomputed only
 * every five seconds.
 */
package com.norvelor

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat

import com.norvelor.databinding.ActivityLearningBinding

/**
 * 专注学习模式：只显示学习已运行时长、今日学习总额、休息提醒次数与控制按钮。
 */
class LearningActivity : BaseActivity() {

    private lateinit var binding: ActivityLearningBinding

    /**
     * Bound to the main looper, so the runnable can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 今日统计不必每秒重算，缓存 5 秒内直接复用上次值。
    private var cachedStats: StatsCalculator.TodayStats? = null
    private var lastStatsAt = 0L

    /**
     * Keeps rescheduling itself until `onPause` removes it.
     */
    private val refresh = object : Runnable {
        override fun run() {
            // 计时/会话时长每秒刷新；今日总额走低频缓存
            refreshAll()
            handler.postDelayed(this, REFRESH_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 专注学习模式沿用全局选中的皮肤
        setTheme(Prefs.getSkinThemeResId(this))
        super.onCreate(savedInstanceState)
        binding = ActivityLearningBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnToggle.setOnClickListener {
            // Chooses the action from the stored state, not the button label; the label catches up
            // on the next refresh.
            if (Prefs.isSessionRunning(this)) stopStudy() else startStudy()
        }

        // Fills the views at once, before the first tick is posted in `onResume`.
        refreshAll()
    }

    override fun onResume() {
        super.onResume()
        // Removing first leaves only one pending copy, so two loops never tick side by side.
        handler.removeCallbacks(refresh)
        handler.post(refresh)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(refresh)
    }

    private fun startStudy() {
        val i = Intent(this, TimeTrackerService::class.java).setAction(TimeTrackerService.ACTION_START_STUDY)
        // Both the start and stop actions go through the same foreground-service start call.
        ContextCompat.startForegroundService(this, i)
    }

    private fun stopStudy() {
        val i = Intent(this, TimeTrackerService::class.java).setAction(TimeTrackerService.ACTION_STOP_STUDY)
        ContextCompat.startForegroundService(this, i)
    }

    private fun refreshAll() {
        val running = Prefs.isSessionRunning(this)
        // When stopped, shows the length of the last closed session instead of zero.
        val sessionMs = if (running) Prefs.runningSessionMs(this) else Prefs.lastClosedSessionMs(this)

        // 今日学习总额：低频走缓存（5 秒一次），不必每秒重算
        val now = System.currentTimeMillis()
        var stats = cachedStats
        // The first call recomputes because the cache is null; after that, ticks at 1 to 4 seconds
        // reuse the value and the tick at 5 seconds recomputes.
        if (stats == null || now - lastStatsAt >= STATS_MS) {
            lastStatsAt = now
            stats = StatsCalculator.computeToday(this)
            cachedStats = stats
        }
        val todayBreaks = Prefs.todayBreakCount(this)

        // 专注学习页只展示学习相关信息：学习已运行时长、今日学习总额、休息提醒次数
        binding.tvState.text = if (running) "学习中 · 保持专注" else "未开启"
        binding.tvSessionTime.text = Formatters.clock(sessionMs)
        binding.tvTodayStudy.text = Formatters.cn(stats.studyMs)
        binding.tvBreakCount.text = todayBreaks.toString()

        binding.btnToggle.text = if (running) "结束学习" else "开始学习"
    }

    companion object {
        private const val REFRESH_MS = 1000L
        // 今日统计缓存 5 秒复用
        private const val STATS_MS = 5000L
    }
}
