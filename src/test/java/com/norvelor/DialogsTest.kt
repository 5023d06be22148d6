package com.norvelor

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.norvelor.TestSupport.app
import com.norvelor.TestSupport.idle
import com.norvelor.TestSupport.latestDialog
import com.norvelor.TestSupport.root
import com.norvelor.databinding.ActivityMainBinding
import com.norvelor.databinding.ActivityPolicyBinding
import com.norvelor.databinding.ActivitySettingsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /** 像桌面那样启动首页。 */
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun settings(): ActivityController<SettingsActivity> {
        Prefs.setAgreedPrivacy(app)
        return Robolectric.buildActivity(SettingsActivity::class.java).setup()
    }

    private fun settingsBinding(c: ActivityController<SettingsActivity>) = ActivitySettingsBinding.bind(root(c.get()))

    @Test fun firstLaunchNeedsTheGuardianTickBeforeAgreeing() {
        val b = ActivityMainBinding.bind(root(launch()))
        val d = latestDialog()
        assertTrue(d.isShowing)
        assertEquals("", b.tvTodayTotal.text.toString())  // 未同意前不绘制首页
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(d.isShowing)
        assertEquals("请先勾选监护人确认", ShadowToast.getTextOfLatestToast())
        assertFalse(Prefs.hasAgreedPrivacy(app))
        d.findViewById<CheckBox>(R.id.cbGuardian)!!.isChecked = true
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertFalse(d.isShowing)
        assertTrue(Prefs.hasAgreedPrivacy(app))
        assertEquals("0分钟", b.tvTodayTotal.text.toString())
        assertEquals(View.VISIBLE, b.parentMsgBanner.visibility)
    }

    @Test fun disagreeClosesTheApp() {
        val a = launch()
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle()
        assertTrue(a.isFinishing)
        assertFalse(Prefs.hasAgreedPrivacy(app))
    }

    @Test fun pickedSkinIsSavedAndAppliedAtOnce() {
        val c = settings()
        val old = c.get()
        val dark = ThemeUtils.color(old, R.attr.colorBgPage)
        settingsBinding(c).rowSkin.performClick(); idle()
        latestDialog().findViewById<View>(R.id.skinOptSakura)!!.performClick(); idle()
        assertEquals(Prefs.SKIN_SAKURA, Prefs.skinId(app))
        assertNotSame(old, c.get())  // 页面已重建
        val sakura = ThemeUtils.color(c.get(), R.attr.colorBgPage)
        assertNotEquals(dark, sakura)
        assertEquals(0xFFFFF5F8.toInt(), sakura)
        assertEquals("春樱花园", settingsBinding(c).tvSkinName.text.toString())
    }

    @Test fun ringModeDialogSwitchesToTotal() {
        val c = settings()
        val b = settingsBinding(c)
        b.rowRingMode.performClick(); idle()
        val d = latestDialog()
        val lv = d.listView
        assertEquals("总使用时间", lv.adapter.getItem(1).toString())
        lv.performItemClick(lv.adapter.getView(1, null, lv), 1, lv.adapter.getItemId(1)); idle()
        assertFalse(d.isShowing)
        assertEquals(Prefs.MODE_TOTAL, Prefs.ringMode(app))
        assertEquals("总使用时间 · 进度与报警按总使用额度", b.tvRingModeValue.text.toString())
    }

    @Test fun childPolicyRowOpensItsPage() {
        val s = settings().get()
        ActivitySettingsBinding.bind(root(s)).rowChildPolicy.performClick(); idle()
        val intent: Intent = shadowOf(s).nextStartedActivity
        assertEquals(PolicyActivity::class.java.name, intent.component!!.className)
        assertEquals("child_privacy.html", intent.getStringExtra(PolicyActivity.EXTRA_ASSET))
        val p = Robolectric.buildActivity(PolicyActivity::class.java, intent).setup().get()
        val b = ActivityPolicyBinding.bind(root(p))
        assertEquals("儿童个人信息保护规则", b.tvPolicyTitle.text.toString())
        assertEquals("file:///android_asset/child_privacy.html", shadowOf(b.webPolicy).lastLoadedUrl)
        b.btnBack.performClick(); idle()
        assertTrue(p.isFinishing)
    }
}
