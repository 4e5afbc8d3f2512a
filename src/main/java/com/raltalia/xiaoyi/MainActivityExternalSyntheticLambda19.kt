/*
 * Click listener that reapplies the server at MainActivity.id1 from mainViewModel.serverList,
 * restarts the proxy and shows a success toast. It then cancels the dialog in every case.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.view.View
import com.raltalia.xiaoyi.extension.toast

class MainActivityExternalSyntheticLambda19(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val size = activity.mainViewModel.serverList.size
        // With an empty list nothing is switched, but the dialog below is still cancelled.
        if (size > 0) {
            val sharedPreferences = AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)

            // 随机结果未被使用，下面始终按 id1 取节点
            if (sharedPreferences.getLong("expire_time", 0) > System.currentTimeMillis()) {
                // 会员模式
                (0 until size).random()
            } else {
                // 免费模式
                val range = Userinfo.free_lenght
                if (range > 1) {
                    (0 until range).random()
                }
            }

            val ser = activity.mainStorage?.decodeString("SELECTED_SERVER")

            // getOrNull gives null when id1 is outside the list, for example id1 = 5 with 3
            // servers.
            val server1 = activity.mainViewModel.serverList.getOrNull(activity.id1)
            if (server1 != ser)
                activity.mainStorage?.encode("SELECTED_SERVER", server1)

            // The proxy restarts even when the selection was already stored and nothing was
            // written.
            activity.restartProxy()
            activity.toast(activity.getString(R.string.Switch_sucess))
        }
        activity.dialog?.cancel()
    }
}
