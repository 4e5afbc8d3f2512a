/*
 * Starts the purchase for whichever donation option the selection listeners last stored in
 * DonateActivity.play. The value "donate_001", and any value not listed, leads to
 * billingViewModel.donate_001(). For "donate_002", "donate_003" and "donate_004" it first calls
 * deviceHasGooglePlaySubscription with the current purchases and that id, then calls buy with the
 * same id. Nothing is bought while billingViewModel is null.
 */
package com.raltalia.xiaoyi

import android.view.View
import androidx.appcompat.app.AppCompatActivity

class DonateClickListener4(private val activity: AppCompatActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        try {

            when ((activity as DonateActivity).play) {
                "donate_001" -> {
                    (activity as DonateActivity).apply {
                        billingViewModel?.let {
                            it.donate_001()
                        }
                    }
                }
                "donate_002" -> {
                    (activity as DonateActivity).apply {
                        // When billingViewModel or its purchases is null, the null-safe chain
                        // hands null to the check instead of failing. For example, play
                        // "donate_003" leads to deviceHasGooglePlaySubscription(purchases,
                        // "donate_003") and then buy("donate_003").
                        val hasYear: Boolean = com.raltalia.xiaoyi.ui.R.id.deviceHasGooglePlaySubscription(billingViewModel?.purchases?.value, "donate_002")
                        //订阅状态的结果未被使用
                        hasYear.toString()
                        billingViewModel?.let {
                            billingViewModel!!.buy("donate_002")
                        }
                    }
                }
                "donate_003" -> {
                    (activity as DonateActivity).apply {
                        val hasYear: Boolean = com.raltalia.xiaoyi.ui.R.id.deviceHasGooglePlaySubscription(billingViewModel?.purchases?.value, "donate_003")
                        //订阅状态的结果未被使用
                        hasYear.toString()
                        billingViewModel?.let {
                            billingViewModel!!.buy("donate_003")
                        }
                    }
                }
                "donate_004" -> {
                    (activity as DonateActivity).apply {
                        val hasYear: Boolean = com.raltalia.xiaoyi.ui.R.id.deviceHasGooglePlaySubscription(billingViewModel?.purchases?.value, "donate_004")
                        //订阅状态的结果未被使用
                        hasYear.toString()
                        billingViewModel?.let {
                            billingViewModel!!.buy("donate_004")
                        }
                    }
                }
                else -> {
                    (activity as DonateActivity).apply {
                        billingViewModel?.let {
                            billingViewModel!!.donate_001()
                        }
                    }
                }
            }
        } catch (e:Exception){}
    }

}
