/*
 * Shows a donation screen with four selectable price tiles and connects it to the billing client
 * held by the application. onCreate registers that client as a lifecycle observer, then observes
 * four streams: purchase updates, buy events that start the billing flow, loaded SKU details that
 * replace the spinners with prices, and requests to open the Play Store subscriptions page.
 * Tapping a tile resets every tile through SetTextViewUnElect, highlights the tapped one and
 * stores its SKU in play. An unacknowledged a_month purchase sends a "pay" request through login
 * with mHandler, whose message codes drive acknowledgement, a follow-up login or a limited number
 * of retries counted in i.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.billing.BillingClientLifecycle
import com.raltalia.xiaoyi.extension.toast
import com.raltalia.xiaoyi.ui.BillingViewModel

class DonateActivity : AppCompatActivity() {
    /**
     * Taken from AngApplication in onCreate, so the instance belongs to the application, not this
     * activity; it is null until then, and every later use dereferences it with !!.
     */
    var billingClientLifecycle: BillingClientLifecycle? = null

    /**
     * Obtained from this activity's ViewModelStore, so the same instance survives configuration
     * changes of this screen.
     */
    var billingViewModel: BillingViewModel? = null

    // SKU selected for the next donation
    var play = "donate_001"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_donnate)

        val factory = defaultViewModelProviderFactory
        val store = viewModelStore

        billingViewModel = ViewModelProvider(store, factory).get(BillingViewModel::class.java)


        val app = application as AngApplication

        billingClientLifecycle = app.billingClientLifecycle
        // Registered so the client receives this activity's lifecycle events; the !! here relies
        // on the application having created the client.
        lifecycle.addObserver(billingClientLifecycle!!)

        billingClientLifecycle!!.purchaseUpdateEvent.observe(this) { purchases: List<Purchase?>? ->
            if (purchases == null || purchases.isEmpty()) {
                return@observe
            }
            for (purchase in purchases) {
                // Only the first SKU of each purchase decides which branch it takes.
                val sku = purchase!!.skus[0]
                val purchaseToken = purchase.purchaseToken
                // Purchases that are already acknowledged are skipped, so repeated update events
                // for them do nothing.
                if (!purchase.isAcknowledged) {
                    // a_month goes to the server "pay" request; every other SKU, including the
                    // four donate_00x ones, is passed to consumerAsync instead.
                    if (sku == "a_month") {
                        val app = AppConfig.app
                        val sharedPreferences = app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                        // The username comes from the "app" preferences, with an empty string as
                        // the default.
                        val username = sharedPreferences.getString("username", "") as String
                        val login = login()
                        login.myLogin("pay", username, sku, purchaseToken, "", mHandler, this)
                        // Resets the shared retry counter so each new a_month purchase starts with
                        // fresh attempts in mHandler's code 5 branch.
                        i=0
                        // Acknowledges at once only when Userinfo.label is "1"; otherwise
                        // acknowledgement waits for mHandler's code 4 branch.
                        if (Userinfo.label == "1") billingClientLifecycle!!.acknowledgePurchase(purchaseToken)
                    } else billingClientLifecycle!!.consumerAsync(purchaseToken)
                }
            }
        }

        // Launch the billing flow when a buy event arrives.
                billingViewModel!!.buyEvent.observe(this) { billingFlowParams: BillingFlowParams? ->
                    if (billingFlowParams != null) {
                        // Only non-null params start the flow; the activity is passed because the
                        // purchase dialog needs one to show over.
                        billingClientLifecycle!!.launchBillingFlow(this, billingFlowParams)
                    }
                }


        // Show the prices once the SKU details are loaded.
                billingClientLifecycle!!.skusWithSkuDetails.observe(this) { skuDetails: Map<String, SkuDetails>? ->
                    if (skuDetails != null) {
                        // Spinners are hidden and prices shown only once a non-null map arrives,
                        // so a null emission keeps the loading state.
                        findViewById<LottieAnimationView>(R.id.progress_circular_s1).setVisibility(View.GONE)
                        findViewById<LottieAnimationView>(R.id.progress_circular_s2).setVisibility(View.GONE)
                        findViewById<LottieAnimationView>(R.id.progress_circular_s3).setVisibility(View.GONE)
                        findViewById<LottieAnimationView>(R.id.progress_circular_s4).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.price_s1).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.price_s2).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.price_s3).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.price_s4).visibility = View.VISIBLE

                        // A SKU missing from the map gives a null price, which leaves that
                        // TextView empty.
                        findViewById<TextView>(R.id.price_s1).text =  skuDetails["donate_001"]?.price
                        findViewById<TextView>(R.id.price_s2).text =  skuDetails["donate_002"]?.price
                        findViewById<TextView>(R.id.price_s3).text =  skuDetails["donate_003"]?.price
                        findViewById<TextView>(R.id.price_s4).text =  skuDetails["donate_004"]?.price


                    }
                }

                // Open the Play Store subscriptions center, for the given SKU if there is one.
                billingViewModel!!.openPlayStoreSubscriptionsEvent.observe(this) { sku: String? ->

                    val subUrl: String =
                        if (sku == null) {
                            "https://play.google.com/store/account/subscriptions"
                        } else {

                            // For sku a_month the URL ends in ?sku=a_month&package= followed by
                            // this app's package name.
                            String.format(
                                "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                sku,
                                packageName

                            )
                        }
                    // ACTION_VIEW on an https URL lets the system choose a browser or store app to
                    // open it.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(subUrl)
                    startActivity(intent)
                }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The starting look matches play's initial value donate_001: the first tile has the
        // selected background and blue text, and the other three use the dark colour.
        findViewById<RelativeLayout>(R.id.price_1).setBackground(
            resources.getDrawable(R.drawable.textview_style)
        )
        findViewById<TextView>(R.id.textView165).setTextColor(
            resources.getColor(
                R.color.blue_1
            )
        )
        findViewById<TextView>(R.id.price_s1).setTextColor(
            resources.getColor(
                R.color.blue_1
            )
        )
        findViewById<TextView>(R.id.textView166).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.price_s2).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.textView167).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.price_s3).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.textView168).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.price_s4).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        // Each tile handler first resets all four tiles, so only the tapped tile stays highlighted
        // and play always names the SKU of the highlighted tile.
        findViewById<RelativeLayout>(R.id.price_1).setOnClickListener {
            SetTextViewUnElect()
            findViewById<TextView>(R.id.textView165).setTextColor(
                        resources.getColor(
                            R.color.blue_1
                        )
                    )
            findViewById<TextView>(R.id.price_s1).setTextColor(
                        resources.getColor(
                            R.color.blue_1
                        )
                    )
            play="donate_001"
            findViewById<RelativeLayout>(R.id.price_1).setBackground(
                resources.getDrawable(R.drawable.textview_style)
            )
        }
        findViewById<RelativeLayout>(R.id.price_2).setOnClickListener {
            play="donate_002"
            SetTextViewUnElect()
            findViewById<TextView>(R.id.textView166).setTextColor(
                        resources.getColor(
                            R.color.blue_1
                        )
                    )
            findViewById<TextView>(R.id.price_s2).setTextColor(
                        resources.getColor(
                            R.color.blue_1
                        )
                    )
            findViewById<RelativeLayout>(R.id.price_2).setBackground(
                resources.getDrawable(R.drawable.textview_style)
            )
        }
        findViewById<RelativeLayout>(R.id.price_3).setOnClickListener {
            play="donate_003"
           SetTextViewUnElect()
                findViewById<TextView>(R.id.textView167).setTextColor(
                            resources.getColor(
                                R.color.blue_1
                            )
                        )
                findViewById<TextView>(R.id.price_s3).setTextColor(
                    resources.getColor(
                        R.color.blue_1
                    )
                )
            findViewById<RelativeLayout>(R.id.price_3).setBackground(
                    resources.getDrawable(R.drawable.textview_style)
                )

        }
        findViewById<RelativeLayout>(R.id.price_4).setOnClickListener {
            play="donate_004"
            SetTextViewUnElect()
                findViewById<TextView>(R.id.textView168).setTextColor(
                            resources.getColor(
                                R.color.blue_1
                            )
                        )
                findViewById<TextView>(R.id.price_s4).setTextColor(
                    resources.getColor(
                        R.color.blue_1
                    )
                )
            findViewById<RelativeLayout>(R.id.price_4).setBackground(
                    resources.getDrawable(R.drawable.textview_style)
                )

        }
        findViewById<TextView>(R.id.donate).setOnClickListener(DonateClickListener4(this))
    }


    /**
     * Puts every label and price back to the dark colour and clears all four backgrounds; the tile
     * handlers call it before highlighting their own tile.
     */
    private fun SetTextViewUnElect() {
        findViewById<TextView>(R.id.textView165).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.price_s1).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.textView166).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.price_s2).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.textView167).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.price_s3).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.textView168).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )
        findViewById<TextView>(R.id.price_s4).setTextColor(
            resources.getColor(
                R.color.color_primary_dark
            )
        )

        findViewById<RelativeLayout>(R.id.price_1).setBackground(null)
        findViewById<RelativeLayout>(R.id.price_2).setBackground(null)
        findViewById<RelativeLayout>(R.id.price_3).setBackground(null)
        findViewById<RelativeLayout>(R.id.price_4).setBackground(null)
    }



    // Number of "pay" requests retried by the handler
    public var i = 0
    /**
     * A Handler made without a Looper binds to the thread that creates it, here the main thread
     * building the activity, so handleMessage can touch views and show toasts; it is passed to
     * myLogin as the reply target.
     */
    private var mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Credentials and the pending purchase are read from AppConfig on every message,
            // whatever its code.
            val username = AppConfig.GetString("username")
            val password = AppConfig.GetString("password")
            val purchaseToken = AppConfig.GetString("purchaseToken")
            val suk = AppConfig.GetString("suk")
            when (msg.what) {
                0 -> toast(this@DonateActivity, getString(R.string.toast_success))

                // Code 4 acknowledges the stored token, then sends a "login" request that answers
                // to this same handler.
                4 -> {
                    billingClientLifecycle!!.acknowledgePurchase(purchaseToken)
                    login().myLogin("login", username, password,"","",this,applicationContext);
                }
                // With i reset to 0 by the purchase observer, the first two code 5 messages resend
                // "pay" (i becomes 1, then 2) and the third (i becomes 3) shows the failure toast
                // instead.
                5 -> {
                    i++
                    if (i<3){
                        login().myLogin("pay", username, suk, purchaseToken,"",this,applicationContext);

                    }else  toast(this@DonateActivity, getString(R.string.fail))

                }
            }
        }
    }

    /**
     * IronSource is told of each pause and resume so it tracks which activity is in front.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }



}
