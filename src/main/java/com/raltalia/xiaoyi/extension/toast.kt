/*
 * Shows short toasts, called plainly or on a Context.
 */
package com.raltalia.xiaoyi.extension

import android.content.Context
import android.widget.Toast

fun toast(context: Context, text: CharSequence) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * Renamed for the JVM, since both compile to toast(Context, CharSequence).
 */
@JvmName("toastOn")
fun Context.toast(text: CharSequence) = toast(this, text)
