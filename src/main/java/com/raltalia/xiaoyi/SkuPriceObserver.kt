/*
 * Shows the three plan prices once SKU details arrive, swapping each card's loading animation for
 * its price label. The map is keyed by SKU id: 1_week goes to card 1, 1_month to card 2 and 1_year
 * to card 3.
 */
package com.raltalia.xiaoyi

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.SkuDetails

class SkuPriceObserver(private val activity: VIPActivity) : Observer<Map<String, SkuDetails>> {
    override fun onChanged(result: Map<String, SkuDetails>?) {
        // A null emission changes nothing, so the animations keep running and the prices stay
        // hidden.
        result?.let { map ->
            activity.findViewById<LottieAnimationView>(R.id.item_1_load).visibility = View.GONE
            activity.findViewById<LottieAnimationView>(R.id.item_2_load).visibility = View.GONE
            activity.findViewById<LottieAnimationView>(R.id.item_3_load).visibility = View.GONE
            activity.findViewById<TextView>(R.id.plan_price_1).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.plan_price_2).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.plan_price_3).visibility = View.VISIBLE
            // If an id is missing from the map, that label's text is set to null, so the label
            // shows empty while its animation is already gone.
            activity.findViewById<TextView>(R.id.plan_price_1).text = map["1_week"]?.price
            activity.findViewById<TextView>(R.id.plan_price_2).text = map["1_month"]?.price
            activity.findViewById<TextView>(R.id.plan_price_3).text = map["1_year"]?.price
        }
    }
}
