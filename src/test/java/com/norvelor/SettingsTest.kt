package com.norvelor

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.norvelor.TestSupport.MIN
import com.norvelor.TestSupport.app
import com.norvelor.TestSupport.find
import com.norvelor.TestSupport.idle
import com.norvelor.databinding.ActivitySettingsBinding
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before fun setUp() = Prefs.setAgreedPrivacy(app)

    /** 打开额度对话框，填入 text 并点「确定」。 */
    private fun enter(row: ViewGroup, text: String) {
        row.performClick()
        idle()
        val d = TestSupport.latestDialog()
        find(d.window!!.decorView, EditText::class.java)!!.setText(text)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test fun limitDialogsSaveGoodValuesAndRefuseBadOnes() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val b = ActivitySettingsBinding.bind(TestSupport.root(a))
        enter(b.rowLimit, "90")
        assertEquals(90, Prefs.dailyLimitMinutes(app))
        assertEquals("每日 90 分钟 · 点击修改", b.tvLimitValue.text.toString())

        enter(b.rowLimit, "")
        assertEquals("请输入大于 0 的数字", ShadowToast.getTextOfLatestToast())
        enter(b.rowLimit, "500")
        assertEquals("娱乐额度不能大于总使用额度（当前 480 分钟）", ShadowToast.getTextOfLatestToast())
        enter(b.rowTotalLimit, "60")
        assertEquals("总使用额度不能小于娱乐额度（当前 90 分钟）", ShadowToast.getTextOfLatestToast())
        assertEquals(90, Prefs.dailyLimitMinutes(app))
        assertEquals(480, Prefs.dailyTotalLimitMinutes(app))
    }

    @Test fun whitelistTickIsSavedAtOnce() {
        val ri = ResolveInfo().apply {
            nonLocalizedLabel = "词典"
            activityInfo = ActivityInfo().apply { packageName = "com.example.dict"; name = "com.example.dict.Main" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri)
        val a = Robolectric.buildActivity(WhitelistActivity::class.java).setup().get()
        find(a.window.decorView, CheckBox::class.java)!!.performClick()
        assertEquals(setOf("com.example.dict"), Prefs.studyWhitelist(app))
    }

    @Test fun aPastDayThatStartsSummerTimeEndsAtItsOwnMidnight() {
        val saved = TimeZone.getDefault()
        try {
            // 前天 01:00 起夏令时，这一天只有 23 小时；次日 00:10–00:40 玩了半小时
            val d = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { add(Calendar.DAY_OF_YEAR, -2) }
            val m = d.get(Calendar.MONTH)
            TimeZone.setDefault(SimpleTimeZone(0, "DST", m, d.get(Calendar.DAY_OF_MONTH), 0, 3_600_000,
                (m + 6) % 12, 1, 0, 3_600_000))
            val next = Calendar.getInstance().apply {
                clear(); set(d.get(Calendar.YEAR), m, d.get(Calendar.DAY_OF_MONTH) + 1)
            }.timeInMillis
            TestSupport.usage("com.example.game", next + 10 * MIN, next + 40 * MIN)
            HistoryStore::class.java.getDeclaredField("settledDay").apply { isAccessible = true }.set(null, null)
            HistoryStore.refresh(app)
            val byDay = HistoryStore.load(app).associate { it.day to it.totalMs }
            assertEquals(listOf(0L, 30 * MIN), listOf(byDay[Prefs.dayKeyOf(next - 1)], byDay[Prefs.dayKeyOf(next)]))
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
