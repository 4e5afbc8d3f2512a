// Stand-in for the IronSource mediation SDK's IronSource (com.ironsource.mediationsdk): no ads are mediated
// here, so the lifecycle reports do nothing.
package com.ironsource.mediationsdk

import android.app.Activity

object IronSource {
    @JvmStatic
    fun onPause(activity: Activity) {
    }

    @JvmStatic
    fun onResume(activity: Activity) {
    }
}
