package com.norvelor

import android.os.Bundle
import com.norvelor.databinding.ActivityPolicyBinding

/** 政策页：显示 assets 中的隐私政策 / 用户协议 / 儿童个人信息保护规则。 */
class PolicyActivity : BaseActivity() {

    companion object {
        /** assets 下的 html 文件名。 */
        const val EXTRA_ASSET = "com.norvelor.extra.POLICY_ASSET"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(Prefs.getSkinThemeResId(this))
        super.onCreate(savedInstanceState)
        val binding = ActivityPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val asset = intent.getStringExtra(EXTRA_ASSET) ?: "privacy_policy.html"
        binding.btnBack.setOnClickListener { finish() }
        binding.tvPolicyTitle.text = when (asset) {
            "user_agreement.html" -> "用户协议"
            "child_privacy.html" -> "儿童个人信息保护规则"
            else -> "隐私政策"
        }
        binding.webPolicy.loadUrl("file:///android_asset/$asset")
    }
}
