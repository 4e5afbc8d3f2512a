/*
 * Click handler that records the chosen plan key on the activity and restyles the three plan cards
 * so that only the second card looks selected. The key written to play is the same SKU id whose
 * price SkuPriceObserver puts in plan_price_2, so card 2 is the monthly plan.
 */
package com.raltalia.xiaoyi

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

class PlanSelectListener(private val activity: VIPActivity) : View.OnClickListener {
    // Selects the monthly plan: highlights its layout and texts, resets the other two plans.
    override fun onClick(v: View?) {
        // This replaces any key chosen before, and clicking again just applies the same state.
        activity.play = "1_month"
        val relativeLayout1 = activity.findViewById<RelativeLayout>(R.id.layout_1)
        // Cards 1 and 3 get textview_style1 and card 2 gets textview_style, so the second drawable
        // marks the selected card.
        relativeLayout1.background = activity.resources.getDrawable(R.drawable.textview_style1)

        val relativeLayout2 = activity.findViewById<RelativeLayout>(R.id.layout_2)
        relativeLayout2.background = activity.resources.getDrawable(R.drawable.textview_style)

        val relativeLayout3 = activity.findViewById<RelativeLayout>(R.id.layout_3)
        relativeLayout3.background = activity.resources.getDrawable(R.drawable.textview_style1)

        // Card 2's title, price and intro turn blue_1, while the six texts of cards 1 and 3 get
        // color_primary_dark, which undoes any highlight a different selection left on them.
        activity.findViewById<TextView>(R.id.plan_title_2)
            .setTextColor(activity.resources.getColor(R.color.blue_1))

        activity.findViewById<TextView>(R.id.plan_price_2)
            .setTextColor(activity.resources.getColor(R.color.blue_1))

        activity.findViewById<TextView>(R.id.plan_intro_2)
            .setTextColor(activity.resources.getColor(R.color.blue_1))

        activity.findViewById<TextView>(R.id.plan_title_1)
            .setTextColor(activity.resources.getColor(R.color.color_primary_dark))

        activity.findViewById<TextView>(R.id.plan_price_1)
            .setTextColor(activity.resources.getColor(R.color.color_primary_dark))

        activity.findViewById<TextView>(R.id.plan_intro_1)
            .setTextColor(activity.resources.getColor(R.color.color_primary_dark))

        activity.findViewById<TextView>(R.id.plan_title_3)
            .setTextColor(activity.resources.getColor(R.color.color_primary_dark))

        activity.findViewById<TextView>(R.id.plan_price_3)
            .setTextColor(activity.resources.getColor(R.color.color_primary_dark))

        val textView = activity.findViewById<TextView>(R.id.plan_intro_3)
        textView.setTextColor(activity.resources.getColor(R.color.color_primary_dark))
    }
}
