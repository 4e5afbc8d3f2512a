/*
 * Click listener that shows the tips4 toast on either activity. classId only decides whether the
 * host is cast to MainActivity (0) or to resetPasswordActivity (any other value), and a wrong
 * pairing throws on the cast.
 */
package com.raltalia.xiaoyi

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.raltalia.xiaoyi.extension.toast

public class MainActivityExternalSyntheticLambda13(
    private val activity:AppCompatActivity, private val classId:Int):View.OnClickListener {

    override fun onClick(view: View?){
        when (classId){
            0->{
                val activity = activity as MainActivity
                activity.toast(activity.getString(R.string.tips4))
            }
            else->{
                val activity = activity as resetPasswordActivity
                activity.toast(activity.getString(R.string.tips4))
            }
        }
    }
}
