/*
 * Counts down four seconds on a confirm dialog's default button, relabeling it each second with
 * the seconds left. When the count ends it closes the dialog and asks the activity to show its
 * rewarded interstitial ad.
 */
package com.raltalia.xiaoyi

import android.os.CountDownTimer
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 *倒计时
 */
class ConfirmDialogTimer(
    private val defaultButton: Button,
    private val positiveButtonText: CharSequence,
    private val confirmDialog: AlertDialog,
    private val activity: MainActivity,
) : CountDownTimer(4000, 1000) {  // 4000 毫秒 (4秒) 倒计时，每 1000 毫秒更新一次

    override fun onFinish() {
        // 当倒计时结束时，关闭对话框
        if (confirmDialog.isShowing) {
            // This only runs while the dialog is still showing, so a dialog that was already
            // closed does not trigger the ad.
            confirmDialog.dismiss()
            activity.RewardedInterstitialAdShow()
        }

    }

    override fun onTick(millisUntilFinished: Long) {
        // 每隔 1000 毫秒执行一次
        defaultButton.text = String.format(
            Locale.getDefault(),
            "%s (%d)",
            positiveButtonText,
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
        )
    }
}
