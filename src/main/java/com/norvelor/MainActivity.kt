/*
 * Drives the home screen. Once privacy consent exists, a self-reposting runnable recomputes
 * today's usage every few seconds. It then redraws the statistics, the current-app status line, a
 * progress ring measured against the chosen limit, and a banner that shows either a stored parent
 * message or a quote picked by day of year. An application-wide lifecycle callback counts resumed
 * activities, so the SyncEngine keep-alive runs only while an activity of the app is resumed. The
 * skin id read before super.onCreate is compared on each resume, and a change recreates the
 * activity so the new theme applies. Tapping the banner opens a dialog built in code that lists
 * all messages and clears them on confirmation.
 */
package com.norvelor

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.norvelor.databinding.ActivityMainBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Bound to the main looper, so the refresh runnable and all the view updates it triggers run
     * on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Ring fraction drawn by the previous refreshAll. It is compared with the new one to detect
     * the progress wrapping around after the limit is exceeded.
     */
    private var lastFrac = 0f
    /**
     * Skin id whose theme was applied in onCreate. onResume recreates the activity when the stored
     * id no longer matches this one.
     */
    private var appliedSkinId: String? = null

    /**
     * Interval in milliseconds between periodic refreshAll calls while this activity is resumed.
     */
    companion object { private const val REFRESH_MS = 3000L }

    // 跟踪有多少个 Activity 正处于 Resumed 状态。
    // 计数 ≥ 1 时保持保活运行；计数归零才说明离开 app 到了桌面等。
    private var resumedCount = 0

    /**
     * Registered on the Application, so it sees resume and pause of every activity of the app
     * after registration, not only this one. Only resume and pause matter; the other callbacks are
     * empty.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Keep-alive starts only on the step from zero to one resumed activity, and only with
            // consent recorded. Later resumes just raise the count.
            resumedCount++
            // 仅当用户已同意隐私政策才启动保活
            if (resumedCount == 1 && Prefs.hasAgreedPrivacy(this@MainActivity)) SyncEngine.startKeepAlive(this@MainActivity)
        }
        override fun onActivityPaused(activity: Activity) {
            // Clamping back to zero keeps an unmatched pause from driving the count negative, so
            // the next resume still counts as the first.
            resumedCount--
            if (resumedCount <= 0) { resumedCount = 0; SyncEngine.stopKeepAlive() }
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Runs refreshAll and then reschedules itself, forming one chain per post. onResume clears any
     * pending copy before posting so chains never pile up, and onPause and onDestroy break the
     * chain.
     */
    private val refresh = object : Runnable {
        override fun run() {
            refreshAll()
            handler.postDelayed(this, REFRESH_MS)
        }
    }

    // ── 每日一言 ───────────
    // 按年内第 N 天索引
    private val QUOTES = listOf(
        "千里之行，始于足下。——老子",
        "不积跬步，无以至千里。——荀子",
        "学而不厌，诲人不倦。——孔子",
        "少壮不努力，老大徒伤悲。——《长歌行》",
        "读书破万卷，下笔如有神。——杜甫",
        "书山有路勤为径。——韩愈",
        "学如逆水行舟，不进则退。——《增广贤文》",
        "业精于勤，荒于嬉。——韩愈",
        "锲而不舍，金石可镂。——荀子",
        "学海无涯苦作舟。——韩愈",
        "温故而知新。——孔子",
        "三人行，必有我师焉。——孔子",
        "知之者不如好之者。——孔子",
        "天生我材必有用。——李白",
        "长风破浪会有时。——李白",
        "世上无难事，只怕有心人。",
        "一寸光阴一寸金。——《增广贤文》",
        "玉不琢，不成器。——《三字经》",
        "宝剑锋从磨砺出。——《警世贤文》",
        "梅花香自苦寒来。——《警世贤文》",
        "天行健，君子以自强不息。——《周易》",
        "少年易老学难成。——朱熹",
        "日日行，不怕千万里。——《格言联璧》",
        "苟有恒，何必三更眠五更起。——毛泽东",
        "会当凌绝顶，一览众山小。——杜甫",
        "有志者事竟成。——《后汉书》",
        "志不强者智不达。——墨子",
        "勤能补拙是良训。——华罗庚",
        "聪明在于勤奋，天才在于积累。——华罗庚",
        "读书百遍，其义自见。——《三国志》",
        "立身以立学为先。——欧阳修",
        "少年辛苦终身事。——杜荀鹤",
        "一寸光阴不可轻。——朱熹",
        "黑发不知勤学早，白首方悔读书迟。——颜真卿",
        "及时当勉励，岁月不待人。——陶渊明",
        "莫等闲，白了少年头。——岳飞",
        "问渠那得清如许，为有源头活水来。——朱熹",
        "纸上得来终觉浅，绝知此事要躬行。——陆游",
        "博观而约取，厚积而薄发。——苏轼",
        "学者如登山，动而益高。——《尸子》",
        "书犹药也，善读之可以医愚。——刘向",
        "立大志，做小事。",
        "每天进步一点点。",
        "坚持到底，就是胜利。",
        "认真的人，先改变自己。",
        "今日事，今日毕。",
        "路虽远，行则将至。——《荀子》",
        "不驰于空想，不骛于虚声。——李大钊",
    )

    /**
     * DAY_OF_YEAR runs from 1 to 366 and wraps modulo the list size. With 48 quotes, day 50 gives
     * index 2 (the third entry), and the same quote returns 48 days later.
     */
    private fun quoteOfToday(): String {
        val idx = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        return QUOTES[idx % QUOTES.size]
    }

    // ── 初始化 ────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        // 必须在 super.onCreate 之前应用主题
        appliedSkinId = Prefs.skinId(this)
        setTheme(Prefs.getSkinThemeResId(this))
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 注册生命周期回调，让保活只在前台时运行
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        // 问候语
        binding.tvGreeting.text = greeting()
        binding.tvDate.text = Formatters.dateLine()

        // 权限引导：先弹说明框，确认后再跳设置页
        binding.btnGrantUsage.setOnClickListener {
            Dialogs.showUsagePermissionIntro(this) { UsageStatsHelper.openUsageAccessSettings(this) }
        }
        binding.btnStudy.setOnClickListener {
            startActivity(Intent(this, LearningActivity::class.java))
        }
        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        // 点两个统计卡切换圆环显示模式（切换后立即 refreshAll 重绘圆环，不等 3 秒刷新）
        binding.cardTotalStats.setOnClickListener { switchRingMode(Prefs.MODE_TOTAL) }
        binding.cardFunStats.setOnClickListener { switchRingMode(Prefs.MODE_FUN) }

        // 家长消息条：点击展开完整文字
        binding.parentMsgBanner.setOnClickListener {
            // Nothing opens when no messages are stored, which matches the banner showing the
            // daily quote in that case.
            if (Prefs.parentMessages(this).isNotEmpty()) showParentMessagesDialog()
        }

        // Without consent no refresh happens here. The consent dialog's agree callback performs
        // the first refresh and starts the keep-alive instead.
        if (Prefs.hasAgreedPrivacy(this)) refreshAll() else showPrivacyConsentIfNeeded()
    }

    // 未同意隐私政策时弹出同意弹窗
    private fun showPrivacyConsentIfNeeded() {
        // Returns early when consent is already recorded, so the dialog appears only while consent
        // is missing.
        if (Prefs.hasAgreedPrivacy(this)) return
        Dialogs.showPrivacyConsent(
            this,
            onAgree = {
                Prefs.setAgreedPrivacy(this)
                // 同意后：启动保活并刷新
                SyncEngine.startKeepAlive(this)
                refreshAll()
            },
            onDisagree = { finishAffinity() }   // 不同意 → 关闭 app
        )
    }

    // ── 生命周期 ──────────
    override fun onResume() {
        super.onResume()
        // 皮肤有变化时重建 Activity 以重新套用主题
        val s = Prefs.skinId(this)
        // Returning right after recreate avoids posting refresh on an instance that is being
        // replaced. The new instance applies the theme in its own onCreate.
        if (appliedSkinId != s) { appliedSkinId = s; recreate(); return }
        // Removing first leaves at most one pending refresh chain. Using post rather than
        // postDelayed makes the first refresh immediate.
        handler.removeCallbacks(refresh)
        handler.post(refresh)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(refresh)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback object captures this activity, so it is unregistered here. The keep-alive
        // is stopped here whatever the resumed count is.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        SyncEngine.stopKeepAlive()
        handler.removeCallbacks(refresh)
    }

    // ── 刷新 UI ───────────
    private fun refreshAll() {
        // 未同意隐私政策时不做任何刷新
        if (!Prefs.hasAgreedPrivacy(this)) return
        // 刷新历史记录
        HistoryStore.refresh(this)
        // 家长消息条
        updateMsgBanner()

        // 权限引导条
        val hasPermission = UsageStatsHelper.hasPermission(this)
        binding.permissionBanner.visibility = if (hasPermission) View.GONE else View.VISIBLE

        // 只算今日：用于主页三格统计 + 限额判定
        val today = StatsCalculator.computeToday(this)

        // The three tiles, the status line, the ring and LimitNotifier all read the same
        // computeToday snapshot.
        binding.tvTodayTotal.text = Formatters.cn(today.totalMs)
        binding.tvTodayStudy.text = Formatters.cn(today.studyMs)
        binding.tvTodayFun.text = Formatters.cn(today.funMs)

        // 实时状态行（带分类标签）
        updateNowLine(today)

        // 圆环：跟随用户选的模式（总使用时间 / 游戏娱乐时间）分别显示各自的限额与已用
        val mode = Prefs.ringMode(this)
        // The limit is stored per ring mode, so total and fun each have their own minutes. A limit
        // of zero makes limitMs zero, which disables the over-limit state and keeps the ring
        // fraction at 0.
        val limitMin = Prefs.limitMinutes(this, mode)
        val limitMs  = limitMin * 60_000L
        val usedMs   = if (mode == Prefs.MODE_TOTAL) today.totalMs else today.funMs

        // 超额后进度按额度取模循环；进度回绕（新进度比上次低 5% 以上）时不播放动画
        val isOverLimit = limitMs > 0 && usedMs >= limitMs
        // Past the limit, the fraction restarts each lap. Example: with a 60-minute limit
        // (3,600,000 ms) and 75 minutes used, 4,500,000 % 3,600,000 = 900,000, so the ring shows
        // 0.25 and isOverLimit is true.
        val curFrac = if (limitMs > 0) (usedMs % limitMs).toFloat() / limitMs.toFloat() else 0f
        // Animation is skipped only when over the limit and the fraction fell by more than 0.05,
        // e.g. from 0.98 to 0.02 at the start of a new lap. A drop while still under the limit,
        // such as after switching modes, still animates.
        val justReset = isOverLimit && curFrac < lastFrac - 0.05f
        lastFrac = curFrac

        // 圆环标签随模式变化
        if (mode == Prefs.MODE_TOTAL) {
            binding.tvRingLeftTitle.text = "今日总使用时间"
            binding.tvRingLeftSub.text = "总使用额度 ${Formatters.cn(limitMs)}"
        } else {
            binding.tvRingLeftTitle.text = "今日娱乐时间"
            binding.tvRingLeftSub.text = "娱乐额度 ${Formatters.cn(limitMs)}"
        }

        // 两个统计卡里，当前模式的标题高亮，另一个普通色
        binding.tvTotalCardTitle.setTextColor(ThemeUtils.color(this,
            if (mode == Prefs.MODE_TOTAL) R.attr.colorPrimary else R.attr.colorTextSecondary))
        binding.tvFunCardTitle.setTextColor(ThemeUtils.color(this,
            if (mode == Prefs.MODE_FUN) R.attr.colorPrimary else R.attr.colorTextSecondary))

        // 圆心主数字显示已用；状态行：超额显示"已超 Xh Ym"，否则显示额度
        val mainText = if (isOverLimit) "已超 ${Formatters.cn(usedMs - limitMs)}"
                       else "额度 ${Formatters.cn(limitMs)}"

        binding.donutView.isOverMode = isOverLimit
        // Used time is the ring's main figure and mainText its status line. Over the limit, e.g.
        // 75 minutes against 60, the status shows the 15-minute excess.
        binding.donutView.setProgress(curFrac, Formatters.cn(usedMs), mainText, animate = !justReset)

        // 限额通知
        LimitNotifier.checkAndNotify(this, today)

        // 多设备同步
        SyncEngine.maybeSync(this)
    }

    // 圆环展示模式切换：已是该模式直接跳过；否则写入偏好后 refreshAll 重绘圆环
    private fun switchRingMode(mode: String) {
        // Skipping the current mode avoids a needless write and redraw. Otherwise the mode is
        // stored first so that refreshAll reads it back through Prefs.ringMode.
        if (Prefs.ringMode(this) == mode) return
        Prefs.setRingMode(this, mode)
        refreshAll()
    }

    private fun updateNowLine(today: StatsCalculator.TodayStats) {
        // The foreground package may be null or blank when nothing is in front. That case counts
        // as idle and overrides the study and timer states below.
        val pkg = UsageStatsHelper.foregroundPackage(this)
        val whitelist = Prefs.studyWhitelist(this)
        val timerOn = Prefs.isSessionRunning(this)
        val isStudy = AppClassifier.isStudy(pkg, whitelist)

        val isIdle = pkg.isNullOrBlank()

        // 当前应用行
        val name = resolveAppName(pkg)
        binding.tvCurrentApp.text = "正在使用 · $name"

        // 状态标签：待机 / 娱乐中 / 学习中
        val (bg, label, color) = when {
            // Branch order decides the label. Idle wins even while a session timer runs, and a
            // running timer turns any non-idle app into the study label.
            isIdle -> Triple(R.drawable.bg_tag_fun, "待机", R.attr.colorTagIdleText)
            // 非学习且未计时 → 娱乐中
            !isStudy && !timerOn -> Triple(R.drawable.bg_tag_fun, "娱乐中", R.attr.colorTagFunText)
            // 学习应用或计时中 → 学习中
            else -> Triple(R.drawable.bg_tag_study, "学习中", R.attr.colorTagStudyText)
        }
        binding.tvNowState.setBackgroundResource(bg)
        binding.tvNowState.text = label
        binding.tvNowState.setTextColor(ThemeUtils.color(this, color))
        binding.tvNowIcon.text = when {
            isIdle -> "📱"
            !isStudy && !timerOn -> "🎮"   // 非学习且未计时 → 游戏图标
            else -> "📖"
        }
        // timerOn is tested before isStudy, so during a session the subtitle shows the session
        // text even in a whitelisted study app. The study and session texts show studyMs; the fun
        // text shows funMs.
        binding.tvNowSub.text = when {
            isIdle -> "暂无前台应用"
            timerOn -> "学习会话进行中 · 今日学习 ${Formatters.cn(today.studyMs)}"
            isStudy -> "学习时间 · 今日累计 ${Formatters.cn(today.studyMs)}"
            else -> "娱乐时间 · 今日累计 ${Formatters.cn(today.funMs)}"
        }
    }

    // ── 工具 ──────────────
    private fun greeting(): String {
        // Hours 5–10, 11–13 and 14–17 get the morning, noon and afternoon greetings. Every other
        // hour, including 0–4 after midnight, falls to the evening greeting.
        val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when (h) {
            in 5..10 -> "早上好"
            in 11..13 -> "中午好"
            in 14..17 -> "下午好"
            else -> "晚上好"
        }
    }

    private fun resolveAppName(pkg: String?): String {
        // A null or blank package shows the lock-screen/launcher label, matching the idle state in
        // updateNowLine.
        if (pkg.isNullOrBlank()) return "锁屏 / 桌面"
        // Any lookup failure, such as the package not being found, falls back to showing the raw
        // package name.
        return try {
            val pm = packageManager
            val info = pm.getApplicationInfo(pkg, 0)
            pm.getApplicationLabel(info).toString()
        } catch (e: Exception) {
            pkg
        }
    }

    // 主页紧凑消息条：有留言 → 显示第一条留言内容；无留言 → 每日一言
    private fun updateMsgBanner() {
        // The banner is rebuilt on every refresh, so it switches from the quote to a message as
        // soon as one is stored.
        val msgs = Prefs.parentMessages(this)
        val primary = ThemeUtils.color(this, R.attr.colorPrimary)
        if (msgs.isNotEmpty()) {
            binding.tvMsgBannerTag.text = "家长留言"
            binding.tvMsgBannerTag.setTextColor(primary)
            // Only the first list entry is shown. If its text is blank after trimming, a
            // placeholder is shown instead.
            val latest = msgs[0].text.trim().ifEmpty { "（家长未填写文字内容）" }
            binding.parentMsgBannerText.text = latest
            binding.tvMsgBannerAction.text = "查看 ›"
            binding.tvMsgBannerAction.setTextColor(primary)
        } else {
            // 无留言 → 展示每日一言
            binding.tvMsgBannerTag.text = "每日一句"
            binding.tvMsgBannerTag.setTextColor(primary)
            binding.parentMsgBannerText.text = quoteOfToday()
            // 右侧今日日期 MM-dd 提示，体现"今日"语义
            binding.tvMsgBannerAction.text = SimpleDateFormat("MM-dd", Locale.CHINA).format(Date())
            // In the quote case the action slot holds the date (two-digit month and day) rather
            // than a link label, so it uses the secondary text color.
            binding.tvMsgBannerAction.setTextColor(
                ThemeUtils.color(this, R.attr.colorTextSecondary)
            )
        }
        // Made visible in both branches, since the banner always has either a message or a quote
        // to show.
        binding.parentMsgBanner.visibility = View.VISIBLE
    }

    // 点消息条展开：消息卡片堆叠展示（类型徽标 + 时间 + 正文），超出高度可滚动
    private fun showParentMessagesDialog() {
        // Messages are read again at tap time. If they were cleared in between, the banner goes
        // back to the quote and no dialog opens.
        val msgs = Prefs.parentMessages(this)
        if (msgs.isEmpty()) { updateMsgBanner(); return }  // 留言已清空，刷新显示每日一言

        // One formatter is reused for all rows and turns each message's timeMs into month-day
        // hour:minute.
        val tagFmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        // 用 Activity 作 context，主题属性可解析
        val dialog = Dialog(this).apply {
            setContentView(R.layout.dialog_parent_messages)
        }
        val title = dialog.findViewById<TextView>(R.id.dlgMsgTitle)
        val scroll = dialog.findViewById<ScrollView>(R.id.dlgMsgScroll)
        val list = dialog.findViewById<LinearLayout>(R.id.dlgMsgList)
        val ok = dialog.findViewById<MaterialButton>(R.id.dlgMsgOk)

        title.text = "家长留言（${msgs.size}）"

        // 超出屏幕 55% 高度则滚动，避免留言太多顶出屏幕
        scroll.post {
            // Runs after layout, when measuredHeight is known. The scroll area keeps its natural
            // height up to 55% of screen height; on a 2,000 px tall screen, anything taller than
            // 1,100 px scrolls.
            val maxPx = (resources.displayMetrics.heightPixels * 0.55f).toInt()
            scroll.layoutParams = scroll.layoutParams.apply {
                height = minOf(maxPx, scroll.measuredHeight)
            }
        }

        // Each message becomes a vertical block holding a tag row (badge, then time) and a body
        // line. Blocks are appended in list order.
        msgs.forEachIndexed { i, msg ->
            // 空白留言显示占位文字
            val displayText = msg.text.trim().ifEmpty { "（家长未填写文字内容）" }
            // 单条消息垂直容器：typetag 行（胶囊 + 时间） + 正文行
            val bubble = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                // Every block gets top padding, but only the last gets bottom padding, because
                // dividers separate the others.
                setPadding(0, dp(6), 0, if (i == msgs.lastIndex) dp(6) else 0)
            }
            // typetag 行：胶囊徽标 + 时间
            val tagRow = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            // 小胶囊徽标文字
            val badge = TextView(this).apply {
                text = msg.typeLabel()
                // Badge color depends on the message type string. Unknown types use the same color
                // as reminders.
                setTextColor(ThemeUtils.color(this@MainActivity, when (msg.type) {
                    "remind" -> R.attr.colorTagFunText
                    "praise" -> R.attr.colorSecondary
                    "settings_change" -> R.attr.colorPrimary
                    "system" -> R.attr.colorPrimary
                    else -> R.attr.colorTagFunText
                }))
                textSize = 12f
                setTypeface(typeface, Typeface.BOLD)
                setBackgroundResource(R.drawable.bg_pill)
                setPadding(dp(14), dp(8), dp(14), dp(8))
            }
            tagRow.addView(badge)
            // 时间：胶囊右侧（MM-dd HH:mm 格式，紧邻胶囊）
            val time = TextView(this).apply {
                text = tagFmt.format(Date(msg.timeMs))
                setTextColor(ThemeUtils.color(this@MainActivity, R.attr.colorTextSecondary))
                textSize = 12f
                setPadding(dp(8), 0, 0, 0)
            }
            tagRow.addView(time)
            bubble.addView(tagRow)

            // 留言正文：独立第二行
            val body = TextView(this).apply {
                text = displayText
                setTextColor(ThemeUtils.color(this@MainActivity, R.attr.colorTextPrimary))
                textSize = 15f
                setTypeface(typeface, Typeface.BOLD)
                setLineSpacing(0f, 1.3f)
                setPadding(0, dp(8), dp(4), 0)
            }
            bubble.addView(body)
            list.addView(bubble)

            // 分隔细线（末条除外）
            if (i != msgs.lastIndex) {
                // A 1 dp line with a small top margin goes between messages, but not after the
                // last one.
                val divider = View(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dp(1)
                    ).apply { topMargin = dp(4) }
                    setBackgroundColor(ThemeUtils.color(this@MainActivity, R.attr.colorDivider))
                }
                list.addView(divider)
            }
        }

        // Confirming clears all stored messages. The banner then refreshes to the daily quote
        // before the dialog is dismissed.
        ok.setOnClickListener {
            // 清空留言并刷新消息条
            Prefs.clearParentMessages(this)
            updateMsgBanner()
            dialog.dismiss()
        }

        // Cancelling with back dismisses the dialog without clearing anything; only the button
        // clears messages.
        dialog.setCancelable(true)
        // Window background and size are set once the dialog shows. The width is 92% of the screen
        // (993 px on a 1,080 px wide display), and the height wraps content.
        dialog.setOnShowListener {
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.92f).toInt(),
                android.view.WindowManager.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
    }

    /**
     * Converts dp to pixels with the current density and truncates the result; at density 2.75,
     * dp(6) gives 16.5, returned as 16.
     */
    private fun dp(v: Int) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), resources.displayMetrics
    ).toInt()

    // ── 通知权限 / 设置 ────
    private fun hasNotifPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun openNotificationSettings() {
        try {
            startActivity(Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
            })
        } catch (e: Exception) {
        }
    }
}
