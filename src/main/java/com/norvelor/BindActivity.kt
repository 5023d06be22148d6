/*
 * Shows and manages this device's parent-binding state from values that CloudApi stores and
 * returns. onResume redraws from stored state, runs a register-then-poll sync whose callback
 * redraws again, and starts a once-per-second countdown that onPause stops. Generating a code
 * first needs recorded cloud-upload consent, then device registration, then a code refresh, and
 * every outcome ends in a redraw. Unbinding goes through a confirm dialog and, on success, clears
 * the stored consent, so the next code generation asks for it again.
 */
package com.norvelor

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.norvelor.databinding.ActivityBindBinding

/**
 * 家长绑定页。
 *
 *   - 点"生成绑定码"拿到 6 位绑定码（10 分钟有效）
 *   - 家长在微信小程序「用机有度」中输入绑定码确认绑定
 *
 * 客户端职责：
 *   - 注册设备
 *   - 生成绑定码后在页面展示（提示家长微信输入）
 *   - 倒计时刷新
 */
class BindActivity : BaseActivity() {

    private lateinit var binding: ActivityBindBinding
    /**
     * Main-looper handler, so the countdown ticks and the delayed status-button reset both touch
     * views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself 1000 ms after each tick and keeps running until removeCallbacks; onResume
     * removes it before posting, so only one chain is ever active.
     */
    private val countdown = object : Runnable {
        override fun run() {
            tickCountdown()
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and inflation, or the views are built
        // without the skin.
        setTheme(Prefs.getSkinThemeResId(this))
        super.onCreate(savedInstanceState)
        binding = ActivityBindBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }
        binding.btnGenerateCode.setOnClickListener { doGenerateCode() }
        binding.btnCheckStatus.setOnClickListener { doCheckStatus() }
        binding.btnUnbind.setOnClickListener { confirmUnbind() }
    }

    override fun onResume() {
        super.onResume()
        refreshUi()
        // 轻量同步一次线上绑定状态（不强制绑定码刷新）
        syncStateFromCloud()
        handler.removeCallbacks(countdown)
        handler.post(countdown)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(countdown)
    }

    private fun syncStateFromCloud() {
        if (!CloudApi.isConfigured()) return
        // On registration failure this only redraws from local state; on success the poll result
        // is ignored and refreshUi reads whatever the poll stored.
        CloudApi.ensureRegistered(this) { code, _, _ ->
            if (code != 0) { refreshUi(); return@ensureRegistered }
            // 用 poll 拉一次状态
            CloudApi.poll(this) { _, _, _ -> refreshUi() }
        }
    }

    /**
     * Rebuilds every bound widget from stored values, which also undoes temporary button texts
     * such as the in-progress label.
     */
    private fun refreshUi() {
        binding.tvBindStateTitle.text = "绑定状态"
        if (!CloudApi.isConfigured()) {
            binding.tvBindState.text = "未开通云同步，暂无法绑定家长"
            binding.tvCloudState.text = "云端网关未配置：等网关域名就绪后，家长绑定与额度同步即可使用"
            binding.tvCodeDesc.text = "云同步未开启，先跳过家长绑定也不影响本机使用。"
            binding.btnGenerateCode.text = "云同步未开启"
            binding.btnGenerateCode.isEnabled = false
            binding.btnCheckStatus.visibility = View.GONE
            binding.cardUnbind.visibility = View.GONE
            return
        }
        val count = CloudApi.boundCount(this)
        val nicknames = CloudApi.boundNickname(this)
        binding.tvCloudState.text = "绑定码 10 分钟有效 · 每台手机最多绑定 2 位家长"
        binding.btnGenerateCode.isEnabled = true
        binding.btnCheckStatus.visibility = View.VISIBLE
        // The unbind card appears only when at least one parent is bound.
        binding.cardUnbind.visibility = if (count > 0) View.VISIBLE else View.GONE
        binding.tvBindState.text = when {
            count == 0 -> "未绑定 · 生成绑定码后，由家长在微信小程序中输入完成绑定"
            count == 1 -> "已绑定 1/2 位家长" + (nicknames?.let { "（$it）" } ?: "") +
                " · 还可再添加 1 位"
            else -> "已绑定 2/2 位家长（已达上限）" +
                (nicknames?.let { "，第一位：$it" } ?: "")
        }
        when {
            // Reaching MAX_PARENTS disables generation; the lower branches re-enable nothing
            // themselves and rely on the earlier assignment.
            count >= CloudApi.MAX_PARENTS -> {
                binding.tvCodeDesc.text = "已达 2 位家长上限。如需更换绑定，请先解除一位家长。"
                binding.btnGenerateCode.text = "已达绑定上限"
                binding.btnGenerateCode.isEnabled = false
            }
            count == 1 -> {
                binding.tvCodeDesc.text = "还可再添加 1 位家长。下方绑定码仅供新家长使用，10 分钟有效。"
                binding.btnGenerateCode.text = "生成绑定码"
            }
            else -> {
                binding.tvCodeDesc.text =
                    "把下方 6 位绑定码告诉家长，家长在微信小程序「用机有度」中输入后即可绑定。码 10 分钟有效。"
                binding.btnGenerateCode.text = "生成绑定码"
            }
        }
        // 已生成且未过期的码才显示
        val code = CloudApi.bindCode(this)
        val expire = CloudApi.bindCodeExpireAt(this)
        // A code is shown only if it is non-blank and its expiry is still in the future; in that
        // case the description set just above is replaced.
        if (!code.isNullOrBlank() && expire > System.currentTimeMillis()) {
            binding.tvCode.text = code
            binding.tvCode.visibility = View.VISIBLE
            binding.tvCodeHint.visibility = View.VISIBLE
            binding.tvCodeDesc.text =
                "把下方 6 位绑定码告诉家长，家长在微信小程序「用机有度」中输入后即可绑定。码 10 分钟有效。"
        } else {
            binding.tvCode.visibility = View.GONE
            binding.tvCodeHint.visibility = View.GONE
        }
    }

    private fun tickCountdown() {
        val expireAt = CloudApi.bindCodeExpireAt(this)
        val code = CloudApi.bindCode(this)
        // An expiry of zero or less is treated the same as having no code.
        if (code.isNullOrBlank() || expireAt <= 0L) {
            binding.tvCode.visibility = View.GONE
            binding.tvCodeHint.visibility = View.GONE
            return
        }
        val remainMs = expireAt - System.currentTimeMillis()
        if (remainMs <= 0L) {
            // Clears the expired code from storage, so later redraws stop showing it.
            CloudApi.clearBindCode(this)
            binding.tvCode.visibility = View.GONE
            binding.tvCodeHint.visibility = View.GONE
            binding.tvCloudState.text = "上一个绑定码已过期，可重新生成"
            return
        }
        // Integer division truncates; for example, remainMs 125400 gives s 125, m 2 and ss 5.
        val s = remainMs / 1000
        val m = s / 60
        val ss = s % 60
        binding.tvCodeHint.text = "剩余 $m 分 $ss 秒 · 到期后需重新生成"
    }

    private fun doGenerateCode() {
        if (!CloudApi.isConfigured()) {
            Toast.makeText(this, "云端网关未配置，暂无法生成绑定码", Toast.LENGTH_SHORT).show()
            return
        }
        // 尚未同意云上传时先弹授权说明，同意后才生成码。
        if (!Prefs.hasAgreedCloudUpload(this)) {
            // The dialog callback records consent and re-enters, and this time the consent check
            // passes.
            Dialogs.showCloudUploadIntro(this) {
                Prefs.setAgreedCloudUpload(this)
                doGenerateCode()
            }
            return
        }
        // Disabled while requests run, so repeated taps cannot start parallel registrations.
        binding.btnGenerateCode.isEnabled = false
        binding.btnGenerateCode.text = "生成中…"
        CloudApi.ensureRegistered(this) { code, _, msg ->
            if (code != 0) {
                binding.btnGenerateCode.isEnabled = true
                Toast.makeText(this, msg.ifBlank { "设备注册失败，请检查网络后重试" }, Toast.LENGTH_SHORT).show()
                refreshUi()
                return@ensureRegistered
            }
            // Runs only after registration succeeds; the button is re-enabled on either outcome,
            // and refreshUi may disable it again at the parent limit.
            CloudApi.refreshBindCode(this) { code2, _, msg2 ->
                binding.btnGenerateCode.isEnabled = true
                if (code2 == 0) {
                    Toast.makeText(this, "绑定码已生成，10 分钟内有效", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, msg2.ifBlank { "生成失败，请重试" }, Toast.LENGTH_SHORT).show()
                }
                refreshUi()
            }
        }
    }

    private fun doCheckStatus() {
        binding.btnCheckStatus.isEnabled = false
        binding.btnCheckStatus.text = "刷新中…"
        syncStateFromCloud()
        // The button is restored after a fixed 1500 ms, whether or not the sync has answered yet.
        handler.postDelayed({
            binding.btnCheckStatus.isEnabled = true
            binding.btnCheckStatus.text = "刷新绑定状态"
        }, 1500)
    }

    private fun confirmUnbind() {
        AlertDialog.Builder(this)
            .setTitle("解除全部家长绑定？")
            .setMessage(
                "解绑后家长将无法查看这台手机的使用时间与额度，也不会再收到更新提醒；" +
                    "需要时可重新生成绑定码恢复。"
            )
            .setPositiveButton("解除绑定") { _, _ -> doUnbind() }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun doUnbind() {
        binding.btnUnbind.isEnabled = false
        // The button stays disabled until the server replies, and is re-enabled on both success
        // and failure.
        CloudApi.childUnbind(this) { code, _, msg ->
            binding.btnUnbind.isEnabled = true
            if (code == 0) {
                // 解绑后清掉本地授权标记，下次重新绑定会再次弹出授权书。
                Prefs.clearAgreedCloudUpload(this)
                Toast.makeText(this, "已解除全部家长绑定", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, msg.ifBlank { "解绑失败，请重试" }, Toast.LENGTH_SHORT).show()
            }
            // Redraws on both outcomes, so the card and texts reflect whatever binding count is
            // stored now.
            refreshUi()
        }
    }
}
