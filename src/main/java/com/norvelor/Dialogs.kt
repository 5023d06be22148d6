package com.norvelor

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.norvelor.databinding.DialogPrivacyConsentBinding
import com.norvelor.databinding.DialogSkinPickerBinding

/** 各处共用的弹窗与政策页入口。 */
object Dialogs {

    /** 首次启动的隐私同意弹窗：须勾选监护人确认才能同意；不可取消。 */
    fun showPrivacyConsent(activity: Activity, onAgree: () -> Unit, onDisagree: () -> Unit) {
        val b = DialogPrivacyConsentBinding.inflate(activity.layoutInflater)
        b.rowPrivacyPolicy.setOnClickListener { openPolicy(activity, "privacy_policy.html") }
        b.rowUserAgreement.setOnClickListener { openPolicy(activity, "user_agreement.html") }
        b.rowChildRule.setOnClickListener { openPolicy(activity, "child_privacy.html") }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setView(b.root)
            .setCancelable(false)
            .setPositiveButton("同意", null)
            .setNegativeButton("不同意") { _, _ -> onDisagree() }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // show() 之后再接管"同意"：未勾选时不关闭弹窗
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (!b.cbGuardian.isChecked) {
                Toast.makeText(activity, "请先勾选监护人确认", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            dialog.dismiss()
            onAgree()
        }
    }

    /** 使用情况访问权限说明：为什么要、怎么开；"去开启"回调 onGo。 */
    fun showUsagePermissionIntro(activity: Activity, onGo: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("开启「使用情况访问权限」")
            .setMessage(
                "统计今日总使用、学习和娱乐时间，需要读取本机的应用使用记录（哪个 App 在前台、用了多久）。" +
                    "这些记录只在本机计算，不会上传具体用了哪些 App。\n\n" +
                    "开启方法：点「去开启」→ 在列表中找到本 App → 打开「允许访问使用记录」→ 返回本 App。"
            )
            .setPositiveButton("去开启") { _, _ -> onGo() }
            .setNegativeButton("暂不", null)
            .show()
    }

    /** 圆环模式：娱乐时间 / 总使用时间，选中即保存。 */
    fun showRingMode(activity: Activity, onChanged: () -> Unit) {
        val modes = arrayOf(Prefs.MODE_FUN, Prefs.MODE_TOTAL)
        val labels = arrayOf("娱乐时间", "总使用时间")
        val checked = if (Prefs.ringMode(activity) == Prefs.MODE_TOTAL) 1 else 0
        AlertDialog.Builder(activity)
            .setTitle("圆环显示模式")
            .setSingleChoiceItems(labels, checked) { d, which ->
                Prefs.setRingMode(activity, modes[which])
                d.dismiss()
                onChanged()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 皮肤选择：当前皮肤打勾并用主色；点选即关闭并回调。 */
    fun showSkinPicker(activity: Activity, onPicked: (String) -> Unit) {
        val b = DialogSkinPickerBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity)
            .setTitle("选择皮肤")
            .setView(b.root)
            .setNegativeButton("取消", null)
            .create()
        val current = Prefs.skinId(activity)
        val opts: List<Pair<TextView, String>> = listOf(
            b.skinOptDark to Prefs.SKIN_DARK,
            b.skinOptGrape to Prefs.SKIN_GRAPE,
            b.skinOptSpring to Prefs.SKIN_SPRING,
            b.skinOptSakura to Prefs.SKIN_SAKURA,
        )
        for ((tv, id) in opts) {
            if (id == current) {
                tv.text = "✓ " + Prefs.skinLabel(id)
                tv.setTextColor(ThemeUtils.color(activity, R.attr.colorPrimary))
            } else {
                tv.text = Prefs.skinLabel(id)
            }
            tv.setOnClickListener {
                dialog.dismiss()
                onPicked(id)
            }
        }
        dialog.show()
    }

    /** 云端同步授权：说明上传什么、给谁、如何撤回；同意才回调。 */
    fun showCloudUploadIntro(activity: Activity, onAgree: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle("家长绑定 · 云端同步授权")
            .setMessage(
                "绑定家长后，为了让家长在微信小程序中查看，本 App 会把以下信息上传到云端：\n" +
                    "· 随机生成的设备编号（不含手机号、IMEI 等）\n" +
                    "· 今日总使用、学习、娱乐时长\n" +
                    "· 当前状态（学习中 / 娱乐中 / 待机）及其开始时间\n" +
                    "· 最近 5 天每天的使用时长\n" +
                    "· 娱乐额度、总使用额度和圆环模式\n\n" +
                    "接收方：已绑定的家长（最多 2 位）。不上传具体用了哪些 App，也不收集通讯录、位置等信息。\n\n" +
                    "可随时在本页「解除绑定」：解绑后停止上传，本授权随之撤回，再次绑定需重新同意。"
            )
            .setPositiveButton("同意并继续") { _, _ -> onAgree() }
            .setNegativeButton("取消", null)
            .show()
    }

    /** 打开政策页，assetName 为 assets 下的 html 文件名。 */
    fun openPolicy(activity: Activity, assetName: String) {
        activity.startActivity(
            Intent(activity, PolicyActivity::class.java).putExtra(PolicyActivity.EXTRA_ASSET, assetName)
        )
    }
}
