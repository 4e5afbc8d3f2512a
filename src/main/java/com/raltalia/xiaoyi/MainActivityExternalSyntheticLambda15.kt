/*
 * Click listener that cancels MainActivity's dialog1, and the !! throws if dialog1 is null at
 * click time.
 */
package com.raltalia.xiaoyi

import android.view.View

class MainActivityExternalSyntheticLambda15(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {

        activity.dialog1!!.cancel()
    }
}
