/*
 * Marks the first of four donation options as selected. It stores "donate_001" in the host
 * DonateActivity's play property and gives relativeLayout_1 the textview_style background while
 * the other three layouts get textview_style1. It colors new_id5 and new_id6 blue_1, resets the
 * six other option labels to color_primary_dark and clears new_id42. DonateClickListener4 later
 * reads play to decide what to buy, so a selection click has to come before the buy click.
 */
package com.raltalia.xiaoyi

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class DonateClickListener0(private val activity: AppCompatActivity) : View.OnClickListener{
    /**
     * The activity passed to the constructor must be a DonateActivity, or the cast throws on every
     * click; the clicked view itself is never read.
     */
    override fun onClick(view: View?) {
        (activity as DonateActivity).apply {
            play="donate_001"
            findViewById<RelativeLayout>(R.id.relativeLayout_1).background=resources.getDrawable(R.drawable.textview_style)
            findViewById<RelativeLayout>(R.id.relativeLayout_3).background=resources.getDrawable(R.drawable.textview_style1)
            findViewById<RelativeLayout>(R.id.relativeLayout_5).background=resources.getDrawable(R.drawable.textview_style1)
            findViewById<RelativeLayout>(R.id.relativeLayout_7).background=resources.getDrawable(R.drawable.textview_style1)
            findViewById<TextView>(R.id.new_id36).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.new_id37).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.new_id7).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.new_id8).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.new_id9).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.new_id10).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.new_id5).setTextColor(resources.getColor(R.color.blue_1))
            findViewById<TextView>(R.id.new_id6).setTextColor(resources.getColor(R.color.blue_1))
            findViewById<TextView>(R.id.new_id42).text=""
        }
    }

}
