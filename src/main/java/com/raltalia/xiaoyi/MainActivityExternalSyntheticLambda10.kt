/*
 * One click listener shared by two screens and chosen by classId. A value of 0 opens
 * MainActivity's start-side drawer and updates its first button state; any other value shows the
 * tips4 toast on resetPasswordActivity.
 */
package com.raltalia.xiaoyi

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.raltalia.xiaoyi.extension.toast

public class MainActivityExternalSyntheticLambda10(
    private val activity:AppCompatActivity, private val classId:Int):View.OnClickListener {

    override fun onClick(view: View?){
        when (classId){
            0->{
                // The cast throws ClassCastException if classId and the activity type do not
                // match, so callers must pair them correctly.
                val activity = activity as MainActivity
                activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                activity.button_1_status()
            }
            else->{
                val activity = activity as resetPasswordActivity
                activity.toast(activity.getString(R.string.tips4))
            }
        }
    }
}
