/*
 * Lists each launchable app on the device except this one, one row per package sorted by label,
 * showing its icon, label, package name and a checkbox. Checked package names live in one set. It
 * is loaded from Prefs at creation, changed by each checkbox listener and written back whole on
 * every toggle, and the summary count is refreshed each time.
 */
package com.norvelor

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.Locale

/** 学习应用白名单。所有应用默认计为娱乐时间，勾选的应用的使用时间计为学习时间；
 *  勾选变化会立即保存。
 */
class WhitelistActivity : BaseActivity() {
    /**
     * Assigned in buildContentView, so it must run before loadApps or renderRows touch these
     * views.
     */
    private lateinit var container: LinearLayout
    private lateinit var summary: TextView
    /**
     * Holds the checked package names and decides each checkbox's initial state; it is persisted
     * as a whole, never item by item.
     */
    private val selected = linkedSetOf<String>()
    /**
     * One entry per unique package; keeping the CheckBox here lets the row click and the checkbox
     * listener act on the same widget.
     */
    private val rows = mutableListOf<Row>()

    private class Row(
        val pkg: String,
        val label: String,
        val icon: Drawable?,
        val check: CheckBox
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and before any view is built, so the views pick
        // up the skin's attribute colors.
        setTheme(Prefs.getSkinThemeResId(this))
        super.onCreate(savedInstanceState)
        setContentView(buildContentView())
        // Must be filled before renderRows, because buildRowView reads this set to decide which
        // boxes start checked.
        selected.addAll(Prefs.studyWhitelist(this))
        loadApps()
        renderRows()
        updateSummary()
    }

    private fun buildContentView(): View {
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(ThemeUtils.color(this, R.attr.colorBgPage))

        val header = TextView(this).apply {
            text = "学习应用白名单"
            textSize = 24f
            setTextColor(ThemeUtils.color(this@WhitelistActivity, R.attr.colorTextPrimary))
            typeface = Typeface.DEFAULT_BOLD
            setPadding(dp(20), dp(16), dp(20), dp(4))
        }
        root.addView(header)

        root.addView(TextView(this).apply {
            text = "所有应用默认计为娱乐时间。勾选下面的学习常用应用（浏览器、词典、网课 App 等），使用它们的时间会自动计为学习时间。不勾选也能用「开始学习」手动确认学习时段。"
            textSize = 13f
            setTextColor(ThemeUtils.color(this@WhitelistActivity, R.attr.colorTextSecondary))
            setLineSpacing(0f, 1.15f)
            setPadding(dp(20), dp(0), dp(20), dp(4))
        })

        // Starts empty; updateSummary fills it once the saved selection is loaded.
        summary = TextView(this).apply {
            id = View.generateViewId()
            textSize = 13f
            setTextColor(ThemeUtils.color(this@WhitelistActivity, R.attr.colorPrimary))
            setPadding(dp(20), dp(6), dp(20), dp(6))
        }
        root.addView(summary)

        val scroll = ScrollView(this)
        container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(12), dp(4), dp(12), dp(20))
        }
        scroll.addView(container, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(scroll, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return root
    }

    private fun updateSummary() {
        summary.text = "已选 ${selected.size} 个学习应用（自动保存）"
    }

    private fun loadApps() {
        rows.clear()
        val pm = packageManager
        // If the query throws, the list is empty and the page shows no rows instead of failing
        // onCreate.
        val launchable = try {
            pm.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
        } catch (_: Exception) { emptyList<ResolveInfo>() }
        // A package with several launcher activities would appear more than once. seen.add returns
        // false on a repeat, so only the first entry per package is kept. Sorting lowercases
        // labels in the default locale, so "apple" sorts before "Banana".
        val seen = HashSet<String>()
        val unique = launchable
            .filter { it.activityInfo != null && it.activityInfo.packageName != packageName }
            .filter { seen.add(it.activityInfo.packageName) }
            .sortedBy { it.loadLabel(pm).toString().lowercase(Locale.getDefault()) }
        for (ri in unique) {
            val pkg = ri.activityInfo.packageName
            val label = ri.loadLabel(pm).toString()
            // A failed icon load gives null, which buildRowView replaces with the app's own
            // launcher icon.
            val icon = try { ri.activityInfo.loadIcon(pm) } catch (_: Exception) { null }
            rows.add(Row(pkg, label, icon, CheckBox(this)))
        }
    }

    private fun renderRows() {
        container.removeAllViews()
        for (r in rows) container.addView(buildRowView(r))
    }

    private fun buildRowView(r: Row): View {
        val ctx: Context = this
        val row = LinearLayout(ctx)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = android.view.Gravity.CENTER_VERTICAL
        row.setPadding(dp(10), dp(8), dp(10), dp(8))
        row.background = drawable(R.drawable.bg_card)
        val rowLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        rowLp.bottomMargin = dp(6)

        val iv = ImageView(ctx)
        if (r.icon != null) iv.setImageDrawable(r.icon) else iv.setImageResource(R.mipmap.ic_launcher)
        iv.layoutParams = LinearLayout.LayoutParams(dp(40), dp(40))
        row.addView(iv)

        val texts = LinearLayout(ctx)
        texts.orientation = LinearLayout.VERTICAL
        val tlp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        tlp.setMargins(dp(12), 0, dp(6), 0)
        texts.layoutParams = tlp
        texts.addView(TextView(ctx).apply {
            text = r.label; textSize = 16f
            setTextColor(ThemeUtils.color(ctx, R.attr.colorTextPrimary))
            isSingleLine = true
        })
        texts.addView(TextView(ctx).apply {
            text = r.pkg; textSize = 12f
            setTextColor(ThemeUtils.color(ctx, R.attr.colorTextWeak))
            isSingleLine = true
        })
        row.addView(texts)

        // The checked state is set before this call attaches the listener, so filling in the saved
        // state does not trigger a save.
        r.check.isChecked = selected.contains(r.pkg)
        r.check.setOnCheckedChangeListener { _, on ->
            if (on) selected.add(r.pkg) else selected.remove(r.pkg)
            // Every toggle rewrites the full set, so the stored whitelist always matches the
            // visible checks.
            Prefs.setStudyWhitelist(this, selected)
            updateSummary()
        }
        row.addView(r.check)
        // A tap anywhere on the row flips the checkbox, which fires the listener above, so it
        // saves exactly like a tap on the box itself.
        row.setOnClickListener { r.check.isChecked = !r.check.isChecked }
        row.isClickable = true

        // The row is placed in a wrapper so rowLp's bottom margin takes effect inside a
        // LinearLayout parent.
        val wrap = LinearLayout(ctx)
        wrap.addView(row, rowLp)
        return wrap
    }

    /**
     * Converts dp to pixels and truncates, e.g. at density 2.75, dp(10) gives 27.5, which becomes
     * 27.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * Returns null if the resource cannot be loaded, which leaves the row without a card
     * background.
     */
    private fun drawable(id: Int): Drawable? = try { ContextCompat.getDrawable(this, id) } catch (_: Exception) { null }
}
