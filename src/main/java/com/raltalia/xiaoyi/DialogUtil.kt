/*
 * Shows a message dialog built from a custom layout through a static helper, and keeps the last
 * dialog built in a shared field.
 */
package com.raltalia.xiaoyi

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.internal.ads.zzcah
import com.google.android.gms.internal.ads.zzdhx

class DialogUtil : zzcah {

    companion object{

        /**
         * Replaced on every successful call, so it refers to the most recently shown dialog.
         */
        var dialog: AlertDialog? = null

        //显示自定义对话框
        fun showAlertDialog(activity: Activity?, msg: String) {
            // A null or finishing activity has no usable window, so the call returns without
            // showing anything.
            if (activity == null || activity.isFinishing) return
            try {
                val v: View = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_layout, null)
                val textView: TextView = v.findViewById(R.id.confirm_msg)
                textView.text=msg

                val mBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
                mBuilder.setView(v)
                mBuilder.setCancelable(true)
                dialog = mBuilder.create()
                dialog!!.window?.setBackgroundDrawableResource(R.color.transparent)
                // These calls override the builder's cancelable flag: back presses and outside
                // taps cannot close the dialog, so only a dismiss call on it can.
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.setCancelable(false)
                dialog!!.show()
            } catch (e: Exception) {
            }
        }


        val errorReporter: zzdhx = zzdhx()

    }

    override fun zzd(e: Throwable?, s: String?) {
    }

    override fun zze(e: Throwable?, s: String?, f: Float) {
    }

}
