/*
 * Click listener that flips the routing mode shown on the ge_btn Switch and uses its current text
 * as the state. The intelligent_agent text stores "1" under pref_routing_mode, restarts the proxy,
 * shows a toast and relabels the switch to route_entry_all. The route_entry_all text stores "3"
 * and relabels the switch back.
 */
package com.raltalia.xiaoyi

import android.view.View
import android.widget.Switch
import com.raltalia.xiaoyi.extension.toast

class MainActivityExternalSyntheticLambda18(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (activity.findViewById<Switch>(R.id.ge_btn).getText() == activity.getString(R.string.intelligent_agent)) {
            activity.settingsStorage?.encode("pref_routing_mode", "1")
            activity.restartProxy()
            activity.toast(activity.getString(R.string.Switch_sucess))
            activity.findViewById<Switch>(R.id.ge_btn).setText(R.string.route_entry_all)
        } else if (activity.findViewById<Switch>(R.id.ge_btn).getText() == activity.getString(R.string.route_entry_all)) {
            activity.settingsStorage?.encode("pref_routing_mode", "3")
            activity.restartProxy()
            activity.toast(activity.getString(R.string.Switch_sucess))
            activity.findViewById<Switch>(R.id.ge_btn).setText(R.string.intelligent_agent)
        } else {
            activity.findViewById<Switch>(R.id.ge_btn).setText(R.string.intelligent_agent)
        }
    }

}
