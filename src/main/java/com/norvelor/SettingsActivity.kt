/*
 * Builds a settings screen that shows the current state of usage access, study apps,
 * notifications, the two daily minute limits, ring mode, skin, saved history and parent binding,
 * and lets each row open a dialog, another activity or a system settings page. refreshAll is the
 * one place that rewrites every status text, reading from Prefs, HistoryStore, UsageStatsHelper
 * and CloudApi; it runs on create, on resume and after each change made here. The two limit
 * dialogs keep the entertainment limit no larger than the total limit, and after saving either one
 * they report both limits and the ring mode to the cloud when it is configured. On Android 13 and
 * later the notification permission is requested at runtime, and the result comes back through a
 * fixed request code.
 */
package com.norvelor

import android.Manifest
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norvelor.databinding.ActivitySettingsBinding

class SettingsActivity : BaseActivity() {

    /**
     * Assigned in onCreate only after the theme is set, and refreshAll reads it, so refreshAll
     * must not run before the inflate below.
     */
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // 皮肤要在 inflate 之前应用主题
        setTheme(Prefs.getSkinThemeResId(this))
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set once here rather than in refreshAll, so this text does not change while the screen
        // stays open.
        binding.tvCategoryDesc.text = AppClassifier.describeCategories()

        binding.rowUsage.setOnClickListener { UsageStatsHelper.openUsageAccessSettings(this) }
        binding.rowStudyApps.setOnClickListener { startActivity(Intent(this, WhitelistActivity::class.java)) }
        binding.rowNotify.setOnClickListener { requestNotifyPermission() }
        binding.rowLimit.setOnClickListener { showLimitDialog() }
        binding.rowTotalLimit.setOnClickListener { showTotalLimitDialog() }
        // The ring mode dialog gets refreshAll as its callback so the mode label updates as soon
        // as a choice is made.
        binding.rowRingMode.setOnClickListener { Dialogs.showRingMode(this) { refreshAll() } }
        binding.rowSkin.setOnClickListener {
            Dialogs.showSkinPicker(this) { skin ->
                Prefs.setSkinId(this, skin)
                refreshAll()
                recreate() // 立即应用新皮肤
            }
        }
        binding.rowHistory.setOnClickListener { showHistoryDialog() }
        binding.rowBind.setOnClickListener { startActivity(Intent(this, BindActivity::class.java)) }
        // Both record rows hand a web URI to whatever app handles ACTION_VIEW.
        binding.rowBeianBar.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn")))
        }
        binding.rowGonganBar.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://beian.mps.gov.cn/#/query/webSearch?code=RECORD_CODE_PLACEHOLDER")
                )
            )
        }
        // Each policy row passes only an asset file name, and Dialogs.openPolicy shows it.
        binding.rowPrivacyPolicy.setOnClickListener { Dialogs.openPolicy(this, "privacy_policy.html") }
        binding.rowUserAgreement.setOnClickListener { Dialogs.openPolicy(this, "user_agreement.html") }
        binding.rowChildPolicy.setOnClickListener { Dialogs.openPolicy(this, "child_privacy.html") }

        // Fills every status text before the first frame; onResume runs it again right after.
        refreshAll()
    }

    /**
     * Returning from system settings, WhitelistActivity or BindActivity lands here, so statuses
     * changed elsewhere catch up.
     */
    override fun onResume() {
        super.onResume()
        refreshAll()
        // 进入页面时立即补一次同步
        if (Prefs.hasAgreedPrivacy(this)) SyncEngine.syncNow(this)
    }

    private fun refreshAll() {
        HistoryStore.refresh(this) // 确保历史记录为最新
        // The switch only mirrors the permission; tapping the row opens system settings instead of
        // toggling it.
        val granted = UsageStatsHelper.hasPermission(this)
        binding.swUsage.isChecked = granted
        binding.tvUsageStatus.text = if (granted)
            "已开启 · 点击进入系统设置可关闭" else "未开启 · 开启后才能统计时长"

        val studyCount = Prefs.studyWhitelist(this).size
        binding.tvStudyAppsStatus.text = if (studyCount == 0)
            "未添加 · 勾选学习常用 App 后自动计为学习时间"
        else "已选 $studyCount 个应用 · 点击管理"

        binding.tvNotifyStatus.text = if (canPostNotifications())
            "已开启 · 点击管理" else "未开启 · 学习计时提醒需要通知"
        binding.tvLimitValue.text =
            "每日 ${Prefs.dailyLimitMinutes(this)} 分钟 · 点击修改"
        binding.tvTotalLimitValue.text =
            "每日 ${Prefs.dailyTotalLimitMinutes(this)} 分钟 · 点击修改"
        binding.tvRingModeValue.text = if (Prefs.ringMode(this) == Prefs.MODE_TOTAL)
            "总使用时间 · 进度与报警按总使用额度" else "娱乐时间 · 进度与报警按娱乐额度"
        binding.tvSkinName.text = Prefs.skinLabel(Prefs.skinId(this))

        val history = HistoryStore.load(this)
        binding.tvHistoryStatus.text = if (history.isEmpty())
            "暂无历史数据 · 每日 00:00 后自动保存昨日记录（只读，保留最近 5 天）"
        else {
            // The first record of the loaded list is shown as the newest day.
            val latest = history.first()
            "最新：${formatDay(latest.day)} 共${Formatters.cn(latest.totalMs)}（学${Formatters.cn(latest.studyMs)}） · " +
                    "已保存 ${history.size} 天，点击查看"
        }

        // Three cases: cloud not configured, configured with no parents bound, or bound. The count
        // is printed over a fixed 2, while the upper limit test uses CloudApi.MAX_PARENTS; for
        // example n = 1 with no nickname gives "1/2" plus the manage hint.
        binding.tvBindStatus.text = if (!CloudApi.isConfigured()) {
            "未绑定 · 云端网关待配置（可先跳过，不影响本机使用）"
        } else {
            val n = CloudApi.boundCount(this)
            if (n <= 0) {
                "未绑定 · 点击生成绑定码，由家长在微信中输入完成绑定"
            } else {
                val nick = CloudApi.boundNickname(this)
                if (n >= CloudApi.MAX_PARENTS) {
                    "已绑定 $n/2 位家长（已达上限）" +
                            (if (nick != null) "· $nick" else "") + " · 点击管理"
                } else {
                    "已绑定 $n/2 位家长" +
                            (if (nick != null) "· $nick" else "") + " · 点击管理"
                }
            }
        }
    }

    /**
     * Parses an eight digit year-month-day string and reformats it as month, day and short weekday
     * in the Chinese locale; any exception, including a null parse result hitting !!, returns the
     * input unchanged.
     */
    private fun formatDay(day: String): String = try {
        val d = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).parse(day)!!
        java.text.SimpleDateFormat("M月d日 E", java.util.Locale.CHINA).format(d)
    } catch (e: Exception) { day }

    /** 历史使用记录：只展示，不可修改。 */
    private fun showHistoryDialog() {
        // Refreshes before loading so the dialog includes a day saved since the screen was last
        // refreshed.
        HistoryStore.refresh(this)
        val history = HistoryStore.load(this)
        if (history.isEmpty()) {
            AlertDialog.Builder(this)
                .setTitle("历史使用记录（只读 · 最近5天）")
                .setMessage(
                    "暂无历史数据\n\n每天 00:00 后会自动保存昨日记录（只读不可修改，保留最近 5 天）。\n" +
                    "需先开启「使用情况访问权限」并实际使用手机，才会有可统计的时长。"
                )
                .setPositiveButton("关闭", null).show()
            return
        }
        val sb = StringBuilder()
        // Records are separated by a blank line; each has a day line followed by total, study and
        // entertainment durations.
        history.forEachIndexed { i, r ->
            if (i > 0) sb.append("\n\n")
            sb.append(formatDay(r.day)).append("\n")
                .append("总使用 ").append(Formatters.cn(r.totalMs))
                .append(" · 学习 ").append(Formatters.cn(r.studyMs))
                .append(" · 娱乐 ").append(Formatters.cn(r.funMs))
        }
        AlertDialog.Builder(this)
            .setTitle("历史使用记录（只读 · 最近5天）")
            .setMessage(sb.toString())
            .setPositiveButton("关闭", null).show()
    }

    /**
     * Below API 33 there is no runtime notification permission, so this returns true without
     * checking.
     */
    private fun canPostNotifications(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == android.content.pm.PackageManager.PERMISSION_GRANTED

    private fun requestNotifyPermission() {
        // On API 33 and later without the grant it asks the system; otherwise it opens this app's
        // notification settings so the user can manage them there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !canPostNotifications()) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFY
            )
        } else {
            UsageStatsHelper.openAppNotificationSettings(this)
        }
    }

    companion object {
        /**
         * Ties the permission result in onRequestPermissionsResult back to
         * requestNotifyPermission.
         */
        private const val REQUEST_NOTIFY = 1001
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Statuses are refreshed first; if the grant is still missing, a dialog offers to open the
        // notification settings.
        if (requestCode == REQUEST_NOTIFY) {
            refreshAll()
            if (!canPostNotifications()) {
                AlertDialog.Builder(this)
                    .setTitle("通知未开启")
                    .setMessage("不开启也能正常使用，但家长留言和额度提醒不会主动弹出（App 内仍然看得到）。要现在去系统设置里开启吗？")
                    .setPositiveButton("去设置") { _, _ -> UsageStatsHelper.openAppNotificationSettings(this) }
                    .setNegativeButton("暂不", null).show()
            }
        }
    }

    /** 额度（分钟）数字输入框。 */
    private fun newLimitEdit(initial: Int): EditText {
        // Density turns dp into pixels; at 3.0 this gives a corner radius of 42, a stroke of 3,
        // and padding of 48 horizontal and 36 vertical.
        val d = resources.displayMetrics.density
        val bg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 14 * d
            // Colors come from theme attributes, so the field follows the current skin.
            setColor(ThemeUtils.color(this@SettingsActivity, R.attr.colorInputBg))
            setStroke((1 * d).toInt(), ThemeUtils.color(this@SettingsActivity, R.attr.colorInputStroke))
        }
        return EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(initial.toString())
            // Puts the cursor after the prefilled value so typing appends to it.
            setSelection(text.length)
            setTextColor(ThemeUtils.color(this@SettingsActivity, R.attr.colorTextPrimary))
            setHintTextColor(ThemeUtils.color(this@SettingsActivity, R.attr.colorTextWeak))
            hint = "请输入大于 0 的分钟数"
            textSize = 18f
            background = bg
            val padH = (16 * d).toInt(); val padV = (12 * d).toInt()
            setPadding(padH, padV, padH, padV)
        }
    }

    private fun showLimitDialog() {
        val input = newLimitEdit(Prefs.dailyLimitMinutes(this))
        val pad = (24 * resources.displayMetrics.density).toInt()
        AlertDialog.Builder(this)
            .setTitle("每日娱乐额度（分钟）")
            .setMessage("圆环选「娱乐时间」时，进度与报警按此额度计算")
            .setView(input, pad, 0, pad, 0)
            .setPositiveButton("确定") { _, _ ->
                val v = input.text.toString().toIntOrNull()
                // The total limit is read when the button is pressed, not when the dialog opens.
                val totalLimit = Prefs.dailyTotalLimitMinutes(this)
                // Invalid input is checked first: toIntOrNull gives null for empty text or a
                // number past Int range. With a total of 120, entering 150 is rejected, 90 is
                // saved, and 0 or empty shows the short toast.
                when {
                    v == null || v <= 0 ->
                        Toast.makeText(this, "请输入大于 0 的数字", Toast.LENGTH_SHORT).show()
                    v > totalLimit ->
                        Toast.makeText(this, "娱乐额度不能大于总使用额度（当前 ${totalLimit} 分钟）",
                            Toast.LENGTH_LONG).show()
                    else -> {
                        // Saves locally, refreshes the labels, then reports to the cloud; the save
                        // stands even if the report fails.
                        Prefs.setDailyLimitMinutes(this, v)
                        refreshAll(); reportLocalSettingsChange()
                    }
                }
            }
            .setNegativeButton("取消", null).show()
    }

    /** 每日总使用额度（分钟）输入对话框；圆环选「总使用时间」时按此额度计算。 */
    private fun showTotalLimitDialog() {
        val input = newLimitEdit(Prefs.dailyTotalLimitMinutes(this))
        val pad = (24 * resources.displayMetrics.density).toInt()
        AlertDialog.Builder(this)
            .setTitle("每日使用总额度（分钟）")
            .setMessage("圆环选「总使用时间」时，进度与报警按此额度计算（学习 + 娱乐合计）")
            .setView(input, pad, 0, pad, 0)
            .setPositiveButton("确定") { _, _ ->
                val v = input.text.toString().toIntOrNull()
                // Mirror of the rule in showLimitDialog: the total may not drop below the
                // entertainment limit read here.
                val funLimit = Prefs.dailyLimitMinutes(this)
                when {
                    v == null || v <= 0 ->
                        Toast.makeText(this, "请输入大于 0 的数字", Toast.LENGTH_SHORT).show()
                    // With an entertainment limit of 60, entering 45 is rejected and 60 or more is
                    // saved.
                    v < funLimit ->
                        Toast.makeText(this, "总使用额度不能小于娱乐额度（当前 ${funLimit} 分钟）",
                            Toast.LENGTH_LONG).show()
                    else -> {
                        Prefs.setDailyTotalLimitMinutes(this, v)
                        refreshAll(); reportLocalSettingsChange()
                    }
                }
            }
            .setNegativeButton("取消", null).show()
    }

    /** 本地额度/模式变更后上报云端。 */
    private fun reportLocalSettingsChange() {
        // Without a configured cloud, nothing is sent and no message is shown.
        if (!CloudApi.isConfigured()) return
        // Sends all three current values, not only the one that changed. The callback shows a
        // toast only when the code is nonzero and the message is not blank, so a failure with an
        // empty message stays silent.
        CloudApi.reportSettingsChange(
            this, Prefs.dailyLimitMinutes(this),
            Prefs.dailyTotalLimitMinutes(this), Prefs.ringMode(this)
        ) { code, _, msg ->
            if (code != 0 && msg.isNotBlank()) {
                Toast.makeText(this, "额度已保存，云端同步失败：$msg", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
