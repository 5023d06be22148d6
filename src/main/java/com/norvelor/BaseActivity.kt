package com.norvelor

import androidx.appcompat.app.AppCompatActivity

/** 所有页面的基类（AppCompat，才能用 androidx 的 AlertDialog 与 Material 控件）。 */
open class BaseActivity : AppCompatActivity()
