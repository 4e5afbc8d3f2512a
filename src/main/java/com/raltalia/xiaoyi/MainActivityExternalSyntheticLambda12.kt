/*
 * Click listener keyed by classId. A value of 0 opens ScoreActivity with the extra is_no1 set to
 * true. Any other value masks both password fields on resetPasswordActivity again with
 * PasswordTransformationMethod and shows the closed-eye icon.
 */
package com.raltalia.xiaoyi

import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

public class MainActivityExternalSyntheticLambda12(
    private val activity:AppCompatActivity, private val classId:Int):View.OnClickListener {

    override fun onClick(view: View?){
        when (classId){
            0->{
                val activity = activity as MainActivity
                val intent = Intent(activity.applicationContext, ScoreActivity::class.java)
                // is_no1 is the only difference from the ScoreActivity launch in
                // MainActivityExternalSyntheticLambda14, which sends no extras.
                intent.putExtra("is_no1", true)
                activity.startActivity(intent)
            }
            else->{
                val activity = activity as resetPasswordActivity
                activity.findViewById<EditText>(R.id.change_password_input_new_password).setTransformationMethod(PasswordTransformationMethod.getInstance())
                activity.findViewById<EditText>(R.id.confirmPassword).setTransformationMethod(PasswordTransformationMethod.getInstance())
                // Hiding pwd_hide_btn and showing pwd_hide_btnclose undoes
                // MainActivityExternalSyntheticLambda11, so the two listeners toggle the same pair
                // of icons.
                activity.findViewById<ImageView>(R.id.pwd_hide_btn).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.pwd_hide_btnclose).visibility = View.VISIBLE
            }
        }
    }
}
