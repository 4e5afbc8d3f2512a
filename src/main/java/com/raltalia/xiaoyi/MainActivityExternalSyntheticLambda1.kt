/*
 * Dialog button listener that closes MainActivity whichever button index i was pressed.
 */
package com.raltalia.xiaoyi

import android.content.DialogInterface

class MainActivityExternalSyntheticLambda1(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        activity.finish()
    }
}
