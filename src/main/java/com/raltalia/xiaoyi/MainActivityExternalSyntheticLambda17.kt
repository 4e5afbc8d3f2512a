/*
 * Click listener that opens NodesListActivity from MainActivity using the application context.
 */
package com.raltalia.xiaoyi

import android.content.Intent
import android.view.View

class MainActivityExternalSyntheticLambda17(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity.applicationContext, NodesListActivity::class.java))
    }
}
