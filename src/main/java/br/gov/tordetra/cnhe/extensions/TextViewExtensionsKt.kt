/*
 * Sets a TextView's typeface style from a style string.
 */
@file:JvmName("TextViewExtensionsKt")

package br.gov.tordetra.cnhe.extensions

import android.graphics.Typeface
import android.widget.TextView

fun setTextStyle(v: TextView, style: String) {
    // Only the exact strings "bold|italic" and "bold" match; any other value, "italic" included,
    // gives normal.
    when (style) {
        "bold|italic" -> v.setTypeface(null, Typeface.BOLD_ITALIC)
        "bold" -> v.setTypeface(null, Typeface.BOLD)
        else -> v.setTypeface(null, Typeface.NORMAL)
    }
}
