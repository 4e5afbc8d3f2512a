/*
 * Click listener keyed by classId. A value of 0 opens ScoreActivity without extras. Any other
 * value starts a verification-code request on resetPasswordActivity. That path hides the keyboard
 * and validates the email field. It sends only when send_code_switch is zero or below, then starts
 * a resetPasswordActivityDelay thread, calls login().myLogin with the sendVerifyCode action and
 * the activity's mHandler, and shows the loading animation.
 */
package com.raltalia.xiaoyi

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.raltalia.xiaoyi.extension.toast

public class MainActivityExternalSyntheticLambda14(
    private val activity:AppCompatActivity, private val classId:Int):View.OnClickListener {

    override fun onClick(view: View?){
        when (classId){
            0->{
                val activity = activity as MainActivity
                activity.startActivity(Intent(activity.applicationContext,
                    ScoreActivity::class.java))
            }
            else->{
                val activity = activity as resetPasswordActivity
                activity.hideSoftKeyboard(activity)
                val str =
                    activity.findViewById<EditText>(R.id.change_password_input_email).getText().toString()
                // An empty field stops with the info5 toast before the format check, so info6
                // appears only for non-empty text that isEmail rejects.
                if (TextUtils.isEmpty(str)) {
                    activity.toast(activity.getString(R.string.info5))
                    return
                }
                if (activity.isEmail(str).not()) {
                    activity.toast(activity.getString(R.string.info6))
                } else if (activity.send_code_switch <= 0) {
                    // Setting the counter to 30 before sending blocks repeat taps. While it is
                    // above zero, a click does nothing and shows no toast.
                    activity.send_code_switch = 30
                    val resetPasswordActivityDelay1 = resetPasswordActivityDelay(activity)
                    Thread(resetPasswordActivityDelay1).start()
                    login().myLogin(
                        "sendVerifyCode",
                        str,
                        "",
                        "",
                        "",
                        activity.mHandler,
                        activity
                    )
                    activity.findViewById<LottieAnimationView>(R.id.loadding_anim).setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
