// Stand-in for the NDialog library's NDialog and ConfirmDialog (com.necer.ndialog): a builder that gathers a
// title, a message, two buttons with texts, colours and listeners, cancelability and a window animation, and
// makes an android.app.AlertDialog from them.
package com.necer.ndialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

open class NDialog(private val context: Context) {
    private var title: CharSequence? = null
    private var titleColor: Int? = null
    private var messageColor: Int? = null
    private var positiveText: CharSequence? = null
    private var negativeText: CharSequence? = null
    private var positiveColor: Int? = null
    private var negativeColor: Int? = null
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var cancelable = true
    private var windowAnimations = 0

    var message: CharSequence? = null
        @JvmName("message") set

    fun setTitle(title: CharSequence?) = apply { this.title = title }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setMessage(message: CharSequence?) = apply { this.message = message }
    fun setMessageColor(color: Int) = apply { messageColor = color }
    fun setPositiveButtonColor(color: Int) = apply { positiveColor = color }
    fun setNegativeButtonColor(color: Int) = apply { negativeColor = color }
    fun setPositiveButtonText(text: CharSequence?) = apply { positiveText = text }
    fun setNegativeButtonText(text: CharSequence?) = apply { negativeText = text }
    fun setPositiveOnClickListener(listener: DialogInterface.OnClickListener?) = apply { positiveListener = listener }
    fun setNegativeOnClickListener(listener: DialogInterface.OnClickListener?) = apply { negativeListener = listener }
    fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) =
        setPositiveButtonText(text).setPositiveOnClickListener(listener)
    fun setNegativeButton(text: CharSequence?, listener: DialogInterface.OnClickListener?) =
        setNegativeButtonText(text).setNegativeOnClickListener(listener)
    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
    fun setWindowAnimations(resId: Int) = apply { windowAnimations = resId }

    fun positiveButtonColor(color: Int) = setPositiveButtonColor(color)
    fun positiveButtonText(text: CharSequence?) = setPositiveButtonText(text)
    fun positiveOnClickListener(listener: () -> Unit) = setPositiveOnClickListener { _, _ -> listener() }

    fun create(): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(colored(title, titleColor))
            .setMessage(colored(message, messageColor))
            .setPositiveButton(positiveText, positiveListener)
            .setNegativeButton(negativeText, negativeListener)
            .setCancelable(cancelable)
            .create()
        // The buttons exist only once the dialog is shown.
        dialog.setOnShowListener {
            positiveColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
            negativeColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
        }
        if (windowAnimations != 0) dialog.window?.setWindowAnimations(windowAnimations)
        return dialog
    }

    private fun colored(text: CharSequence?, color: Int?): CharSequence? {
        if (text == null || color == null) return text
        return SpannableString(text).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}

class ConfirmDialog(context: Context) : NDialog(context)
