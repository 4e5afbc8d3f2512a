package com.raltalia.xiaoyi

import android.view.View
import com.raltalia.xiaoyi.extension.toast

/**
 * The policy2 link on loginActivity: shows the same tips4 toast as policy1.
 */
class loginActivityLambda0(private val activity: loginActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        toast(activity, activity.getString(R.string.tips4))
    }
}
