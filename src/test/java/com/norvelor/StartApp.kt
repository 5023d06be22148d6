package com.norvelor

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norvelor.TestSupport.app
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * 启动入口（README 的启动命令）：像桌面启动器一样打开 MainActivity，打印屏幕上的文字；
 * 勾选监护人确认并同意后，再打印首页。
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val consent = TestSupport.latestDialog()
        println("\n==== 隐私同意弹窗 ====")
        print(consent.window!!.decorView)
        consent.findViewById<CheckBox>(R.id.cbGuardian)!!.isChecked = true
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        println("\n==== 同意后的首页 ====")
        print(main.window.decorView)
    }

    private fun print(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) println(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i))
    }
}
