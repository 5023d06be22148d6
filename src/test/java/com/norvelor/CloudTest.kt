package com.norvelor

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norvelor.TestSupport.MIN
import com.norvelor.TestSupport.app
import com.norvelor.TestSupport.idle
import com.norvelor.TestSupport.latestDialog
import com.norvelor.TestSupport.root
import com.norvelor.TestSupport.waitUntil
import com.norvelor.databinding.ActivityBindBinding
import com.norvelor.databinding.ActivityMainBinding
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CloudTest {
    @Before fun setUp() {
        TestSupport.noonHere()
        Prefs.setAgreedPrivacy(app)
    }

    // 家长端：POST 到网关替身的 /parent，返回整个回复
    private fun parent(action: String, vararg kv: Pair<String, Any>): JSONObject {
        val base = System.getProperty("norvelor.gateway")!!.substringBeforeLast("/device")
        val c = URL("$base/parent").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        c.outputStream.use { it.write(JSONObject(mapOf("action" to action, *kv)).toString().toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().use { it.readText() })
    }

    private fun parentData(action: String, vararg kv: Pair<String, Any>): JSONObject =
        parent(action, *kv).also { assertEquals(it.toString(), 0, it.getInt("code")) }.getJSONObject("data")

    // 等 CloudApi 的异步回调，返回 (code, data)
    private fun call(f: ((Int, JSONObject?, String) -> Unit) -> Unit): Pair<Int, JSONObject?> {
        var r: Pair<Int, JSONObject?>? = null
        f { c, d, _ -> r = c to d }
        waitUntil { r != null }
        return r!!
    }

    @Test fun bindPageAsksConsentThenBindsAndUnbinds() {
        val a = Robolectric.buildActivity(BindActivity::class.java).setup().get()
        val b = ActivityBindBinding.bind(root(a))
        waitUntil { CloudApi.deviceSecret(app) != null }
        b.btnGenerateCode.performClick()
        val intro = latestDialog()
        assertTrue(intro.isShowing)
        assertTrue(intro.findViewById<TextView>(android.R.id.message)!!.text.contains("上传到云端"))
        assertFalse(Prefs.hasAgreedCloudUpload(app))
        assertEquals(View.GONE, b.tvCode.visibility)
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Prefs.hasAgreedCloudUpload(app))
        waitUntil { b.tvCode.visibility == View.VISIBLE }
        val code = b.tvCode.text.toString()
        assertTrue(code, code.matches(Regex("\\d{6}")))

        val pid = parentData("bind", "bindCode" to code, "nickname" to "妈妈").getString("parentId")
        b.btnCheckStatus.performClick()
        waitUntil { b.tvBindState.text.startsWith("已绑定 1/2 位家长（妈妈）") }
        assertEquals(View.VISIBLE, b.cardUnbind.visibility)

        b.btnUnbind.performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { b.tvBindState.text.startsWith("未绑定") }
        assertEquals(View.GONE, b.cardUnbind.visibility)
        assertFalse(Prefs.hasAgreedCloudUpload(app))
        assertEquals(403, parent("readDevice", "parentId" to pid).getInt("code"))
    }

    @Test fun syncBringsParentMessagesAndSettingsOnlyWithConsent() {
        val now = System.currentTimeMillis()
        TestSupport.usage("com.example.game", now - 30 * MIN, now - 10 * MIN)
        assertEquals(0, call { CloudApi.refreshBindCode(app, it) }.first)
        val pid = parentData("bind", "bindCode" to CloudApi.bindCode(app)!!, "nickname" to "爸爸").getString("parentId")
        parentData("sendMessage", "parentId" to pid, "type" to "praise", "text" to "作业写得真棒")
        parentData("changeSettings", "parentId" to pid, "funLimit" to 45, "totalLimit" to 200, "ringMode" to "total")
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val b = ActivityMainBinding.bind(root(ctl.get()))

        // 未同意上传：不轮询（再发一个请求作屏障，排在其后）
        SyncEngine.syncNow(app)
        call { CloudApi.refreshBindCode(app, it) }
        assertEquals(0L, parentData("readDevice", "parentId" to pid).getLong("lastPollAt"))
        assertEquals("每日一句", b.tvMsgBannerTag.text.toString())

        Prefs.setAgreedCloudUpload(app)
        SyncEngine.syncNow(app)
        waitUntil { CloudApi.lastReportDay(app) != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("作业写得真棒", b.parentMsgBannerText.text.toString())
        assertEquals(45, Prefs.dailyLimitMinutes(app))
        assertEquals(200, Prefs.dailyTotalLimitMinutes(app))
        assertEquals(Prefs.MODE_TOTAL, Prefs.ringMode(app))
        assertEquals("爸爸", CloudApi.boundNickname(app))

        val dev = parentData("readDevice", "parentId" to pid)
        assertTrue(dev.getLong("lastPollAt") > 0)
        assertEquals(20 * MIN, dev.getJSONObject("today").getLong("funMs"))
        assertEquals(StateReporter.detect(app), dev.getJSONObject("state").getString("kind"))
        assertTrue(dev.getLong("historyAt") > 0)
        assertEquals(HistoryStore.load(app).size, dev.getJSONArray("history").length())
    }

    @Test fun bannerOpensMessagesAndOkClearsThem() {
        Prefs.appendParentMessages(app, listOf(
            ParentMessage("m1", "remind", "该休息眼睛了", 1000L),
            ParentMessage("m2", "praise", "今天很自觉", 2000L)))
        val b = ActivityMainBinding.bind(root(Robolectric.buildActivity(MainActivity::class.java).setup().get()))
        assertEquals("今天很自觉", b.parentMsgBannerText.text.toString())
        b.parentMsgBanner.performClick()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("家长留言（2）", d.findViewById<TextView>(R.id.dlgMsgTitle)!!.text.toString())
        val list = d.findViewById<LinearLayout>(R.id.dlgMsgList)!!
        assertEquals(3, list.childCount) // 两条留言 + 一条分隔线
        assertEquals("该休息眼睛了", ((list.getChildAt(2) as LinearLayout).getChildAt(1) as TextView).text.toString())
        d.findViewById<View>(R.id.dlgMsgOk)!!.performClick()
        idle()
        assertTrue(Prefs.parentMessages(app).isEmpty())
        assertFalse(d.isShowing)
        assertEquals("每日一句", b.tvMsgBannerTag.text.toString())
    }

    @Test fun wrongSecretIsHealedByReRegistering() {
        assertEquals(0, call { CloudApi.ensureRegistered(app, false, it) }.first)
        val first = CloudApi.deviceSecret(app)
        app.getSharedPreferences("norvelor_cloud_v1", Context.MODE_PRIVATE).edit()
            .putString("device_secret", "wrong").commit()
        val (code, data) = call { CloudApi.poll(app, it) }
        assertEquals(0, code)
        assertTrue(data!!.has("parentCount"))
        val now = CloudApi.deviceSecret(app)
        assertNotEquals("wrong", now)
        assertNotEquals(first, now)
    }
}
