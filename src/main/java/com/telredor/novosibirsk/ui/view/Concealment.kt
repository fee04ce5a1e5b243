/*
 * TextView extension helpers: one dims and disables a view, the other shows an HTML string as
 * styled text through the Html.fromHtml overload the running API level supports.
 */
package com.telredor.novosibirsk.ui.view

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setEnable(value: Boolean) {
    if (value) {
        this.setAlpha(1f)
        this.setEnabled(true)
    } else {
        this.setAlpha(0.3f)
        this.setEnabled(false)
    }
}

fun TextView.htmlText(text: String?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    } else {
        this.text = Html.fromHtml(text)
    }
}
