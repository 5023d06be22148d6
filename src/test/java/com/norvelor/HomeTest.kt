package com.norvelor

import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.norvelor.TestSupport.MIN
import com.norvelor.TestSupport.app
import com.norvelor.TestSupport.usage
import com.norvelor.databinding.ActivityMainBinding
import com.norvelor.ui.DonutProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val now = System.currentTimeMillis()

    @Before fun setUp() {
        TestSupport.noonHere()
        Prefs.setAgreedPrivacy(app)
        Prefs.setStudyWhitelist(app, setOf("com.example.dict"))
        usage("com.example.game", now - 50 * MIN, now - 20 * MIN)
        usage("com.example.dict", now - 20 * MIN, now - 10 * MIN)
        // 学习计时与学习应用重叠 5 分钟，只算一次
        TestSupport.closedSession(now - 15 * MIN, now - 5 * MIN)
    }

    private fun home(): ActivityMainBinding {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return ActivityMainBinding.bind(TestSupport.root(a))
    }

    @Test fun showsTodaysTotalsAndTheOverLimitRing() {
        Prefs.setDailyLimitMinutes(app, 20)
        val b = home()
        assertEquals("45分钟", b.tvTodayTotal.text.toString())
        assertEquals("15分钟", b.tvTodayStudy.text.toString())
        assertEquals("30分钟", b.tvTodayFun.text.toString())
        assertEquals("娱乐额度 20分钟", b.tvRingLeftSub.text.toString())
        assertTrue(b.donutView.isOverMode)
        val ringText = DonutProgressView::class.java.getDeclaredField("bottomText").apply { isAccessible = true }
        assertEquals("已超 10分钟", ringText.get(b.donutView))
        assertEquals(View.GONE, b.permissionBanner.visibility)
    }

    @Test fun statCardTapSwitchesTheRingMode() {
        val b = home()
        b.cardTotalStats.performClick()
        assertEquals(Prefs.MODE_TOTAL, Prefs.ringMode(app))
        assertEquals("今日总使用时间", b.tvRingLeftTitle.text.toString())
    }

    @Test fun limitAlertIsPostedOnceADay() {
        Prefs.setDailyLimitMinutes(app, 20)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        home()
        assertEquals(1, shadowOf(nm).allNotifications.size)
        nm.cancelAll()
        home()
        assertEquals(0, shadowOf(nm).allNotifications.size)
    }
}
