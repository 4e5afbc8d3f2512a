/*
 * Click listener keyed by classId. A value of 0 opens VIPActivity from MainActivity. Any other
 * value reveals the new and confirm password fields on resetPasswordActivity by setting
 * HideReturnsTransformationMethod, and swaps which eye icon is visible.
 */
package com.raltalia.xiaoyi

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

public class MainActivityExternalSyntheticLambda11(
    private val activity:AppCompatActivity, private val classId:Int):View.OnClickListener {

    override fun onClick(view: View?){
        when (classId){
            0->{
                val activity = activity as MainActivity
                activity.startActivity(Intent(activity.applicationContext,
                    VIPActivity::class.java))
            }
            else->{
                val activity = activity as resetPasswordActivity
                activity.findViewById<EditText>(R.id.change_password_input_new_password).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                activity.findViewById<EditText>(R.id.confirmPassword).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                // The two icons are toggled as a pair. MainActivityExternalSyntheticLambda12
                // reverses exactly these four changes, so edits to the views here must be mirrored
                // there.
                activity.findViewById<ImageView>(R.id.pwd_hide_btnclose).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.pwd_hide_btn).visibility = View.VISIBLE
            }
        }
    }
}
