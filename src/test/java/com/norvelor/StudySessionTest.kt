package com.norvelor

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.norvelor.TestSupport.MIN
import com.norvelor.TestSupport.app
import com.norvelor.TestSupport.usage
import com.norvelor.databinding.ActivityLearningBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StudySessionTest {
    @Before fun setUp() = TestSupport.noonHere()

    private fun idleFor(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /** 取下一个被启动的服务意图，并确认是发给 TimeTrackerService 的 action。 */
    private fun nextService(action: String): Intent {
        val i = shadowOf(app as Application).nextStartedService
        assertEquals(TimeTrackerService::class.java.name, i.component?.className)
        assertEquals(action, i.action)
        return i
    }

    private fun learning() = ActivityLearningBinding.bind(TestSupport.root(Robolectric.buildActivity(LearningActivity::class.java)
        .setup().get()))

    @Test fun learningButtonStartsAndStopsTheServiceSession() {
        val b = learning()
        b.btnToggle.performClick()
        val sc = Robolectric.buildService(TimeTrackerService::class.java,
            nextService(TimeTrackerService.ACTION_START_STUDY)).create().startCommand(0, 1)
        assertTrue(Prefs.isSessionRunning(app))
        assertFalse(shadowOf(sc.get()).isForegroundStopped)
        assertNotNull(shadowOf(sc.get()).lastForegroundNotification)

        // 计时按真实时间：把开始时刻往前拨 5 分钟，等统计缓存过期
        val sp = app.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE)
        sp.edit().putLong("session_start_ms", Prefs.sessionStartMs(app) - 5 * MIN).commit()
        idleFor(6)
        assertTrue(b.tvSessionTime.text.toString(), b.tvSessionTime.text.startsWith("00:05:0"))
        // 今日统计在页面里按真实时钟缓存 5 秒：重新打开一页来读
        assertEquals("5分钟", learning().tvTodayStudy.text.toString())
        assertEquals("结束学习", b.btnToggle.text.toString())

        b.btnToggle.performClick()
        sc.withIntent(nextService(TimeTrackerService.ACTION_STOP_STUDY)).startCommand(0, 2)
        assertFalse(Prefs.isSessionRunning(app))
        assertTrue(Prefs.lastClosedSessionMs(app) in 5 * MIN until 6 * MIN)
        assertTrue(shadowOf(sc.get()).isStoppedBySelf)
        idleFor(1)
        assertEquals("开始学习", b.btnToggle.text.toString())
    }

    @Test fun eachNewFunAppDuringASessionCountsOneBreak() {
        val t = System.currentTimeMillis()
        Prefs.setStudyWhitelist(app, setOf("com.example.dict"))
        Robolectric.buildService(TimeTrackerService::class.java,
            Intent(app, TimeTrackerService::class.java).setAction(TimeTrackerService.ACTION_START_STUDY))
            .create().startCommand(0, 1)
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun breakText() = nm.getNotification(TimeTrackerService.BREAK_ID)
            ?.extras?.getCharSequence(Notification.EXTRA_TEXT).toString()

        usage("com.example.game", t - 3 * MIN)
        idleFor(5)
        assertEquals(1, Prefs.todayBreakCount(app))
        assertTrue(breakText(), breakText().contains("com.example.game"))
        idleFor(15) // 还是同一个娱乐 App：不重复计数
        assertEquals(1, Prefs.todayBreakCount(app))

        usage("com.example.video", t - 2 * MIN)
        idleFor(5)
        assertEquals(2, Prefs.todayBreakCount(app))
        assertTrue(breakText(), breakText().contains("com.example.video"))

        usage("com.example.dict", t - 1 * MIN)
        idleFor(10)
        assertEquals(2, Prefs.todayBreakCount(app))
    }
}
