/*
 * Runs the subscription screen: the user picks a week, month or year plan, taps buy, and the
 * chosen plan becomes a billing flow through BillingViewModel. Purchase updates arrive from the
 * BillingClientLifecycle held by AngApplication. For an acknowledged purchase of this package, the
 * stored username and password are overwritten with the purchase's account identifier. For an
 * unacknowledged purchase, a login is started with the stored username, and its result comes back
 * through mHandler. The field play carries the selected plan from the card click handlers to the
 * buy button, and purchaseToken carries the pending token from the purchase observer to mHandler.
 */
package com.raltalia.xiaoyi

import android.app.Activity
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.billing.BillingClientLifecycle
import com.raltalia.xiaoyi.extension.toast
import com.raltalia.xiaoyi.ui.BillingViewModel
import org.json.JSONObject

class VIPActivity : AppCompatActivity() {
    var billingViewModel: BillingViewModel? = null
    var billingClientLifecycle: BillingClientLifecycle? = null
    /**
     * Selected plan key, one of "1_week", "1_month" or "1_year". It starts as "1_week" to match
     * the week card that onCreate highlights before any tap.
     */
    var play="1_week"
    /**
     * Token of the last unacknowledged purchase seen. It stays empty until the purchase observer
     * sets it, and mHandler passes whatever it holds to consumerAsync.
     */
    var purchaseToken =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)

        // Create and initialize BillingViewModel
        billingViewModel = ViewModelProvider(this).get(
            BillingViewModel::class.java
        )

        // Initialize BillingClientLifecycle and register it with the lifecycle.
        val app = application as AngApplication
        // Taken from AngApplication rather than built here; registering it as an observer of this
        // activity's lifecycle lets it receive this screen's lifecycle callbacks.
        billingClientLifecycle = app.billingClientLifecycle
        lifecycle.addObserver(billingClientLifecycle!!)
        billingClientLifecycle!!.purchaseUpdateEvent.observe(this, Observer { list: List<Purchase?>? ->

            if (list != null) {
                // Only the last purchase in the list is examined and earlier entries are ignored.
                // The two checks below can both run on one update, but the first needs
                // isAcknowledged true and the second needs it false, so at most one of them acts.
                if (list.isNotEmpty()) {
                    // 已确认的购买：用其账号 ID 同步本地用户名和密码
                    if (JSONObject(list.last()!!.originalJson).optString("packageName") == this.packageName && list.last()!!.isAcknowledged) {
                        val userName = AppConfig.GetString("username")
                        val purchase = list.last()
                        val accountId = purchase!!.accountIdentifiers?.obfuscatedAccountId
                        // Stored values change only when the purchase carries an account
                        // identifier that differs from the stored username; a null identifier
                        // leaves both untouched.
                        if (accountId != userName) {
                            if (accountId != null) {
                                AppConfig.SetString("username", accountId)
                                AppConfig.SetString("password", accountId)
                            }
                        }
                    }

                    // An unacknowledged purchase first shows the tips29 dialog, then logs in with
                    // the stored username as both email and password. The dialog stays up until
                    // mHandler cancels DialogUtil.dialog on a what == 0 result.
                    if (!list.last()!!.isAcknowledged) {
                        // Saved here so mHandler can consume this same purchase once the login
                        // reports back.
                        purchaseToken=list.last()!!.purchaseToken
                        DialogUtil.showAlertDialog(
                            this,
                            this.getString(R.string.tips29)
                        );

                        val pref = AppConfig.app!!.getSharedPreferences(
                            "app",
                            Context.MODE_PRIVATE
                        )//实例化SharedPreferences对象
                        // The empty-string default means email and password become "" rather than
                        // null when no username has been stored, so the !! on the next call does
                        // not throw for a missing key.
                        val account_ID = pref.getString("username", "")
                        val email = account_ID
                        var password = account_ID
                        val login = login()
                        // mHandler is handed to the login call, and mHandler's handleMessage is
                        // where the outcome is acted on, not here.
                        login.myLogin("login", email!!, password!!, "", "", mHandler, applicationContext);
                    }

                }
            }
        })
        billingViewModel!!.buyEvent.observe(this, Observer { params: BillingFlowParams? ->
            // buyEvent hands each value to one observer only, so the flow is launched from here.
            BillingFlowObserver(this).onChanged(params)
            try {
                val sp = getSharedPreferences("vip_info", Activity.MODE_PRIVATE)
                //使用sharedPreferences.edit（）方法来获取一个SharedPreferences.Editor对象
                val editor = sp.edit()
                // Records, in milliseconds, when a purchase flow was launched, under
                // vip_info/vip_time. apply writes it asynchronously, and any exception here is
                // caught so it cannot disturb the flow already started above.
                editor.putLong("vip_time", System.currentTimeMillis())
                editor.apply()
            } catch (e: Exception) {
            }
        })

        // Observe BillingClientLifecycle.skusWithSkuDetails, and update the UI.
        billingClientLifecycle!!.skusWithSkuDetails.observe(this, SkuPriceObserver(this))

        // Observe billing status and update the UI. These events are for display only.
        billingViewModel!!.openPlayStoreSubscriptionsEvent.observe(this, ManageSubscriptionsObserver(this))
        // The finish icon closes this screen; the manager icon opens the Play subscriptions page
        // in whichever app handles the VIEW intent.
        findViewById<ImageView>(R.id.finish).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.manager).setOnClickListener {
// Launch Google Play Subscription center
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions"))
            startActivity(intent)
        }

        // This initial styling repeats the relative1 click handler, so the week card looks
        // selected before any tap, in line with play's default.
        findViewById<RelativeLayout>(R.id.relative1).setBackground(resources.getDrawable(R.drawable.textview_style) )

        // As the click handlers show by which group each one colours blue_1, labels 23 to 25
        // belong to the week card, 26 to 28 to the month card, and 29 to 31 to the year card.
        findViewById<TextView>(R.id.textView23).setTextColor(resources.getColor(R.color.blue_1))
        findViewById<TextView>(R.id.textView24).setTextColor(resources.getColor(R.color.blue_1))
        findViewById<TextView>(R.id.textView25).setTextColor(resources.getColor(R.color.blue_1))
        findViewById<TextView>(R.id.textView26).setTextColor(resources.getColor(R.color.color_primary_dark))
        findViewById<TextView>(R.id.textView27).setTextColor(resources.getColor(R.color.color_primary_dark))
        findViewById<TextView>(R.id.textView28).setTextColor(resources.getColor(R.color.color_primary_dark))
        findViewById<TextView>(R.id.textView29).setTextColor(resources.getColor(R.color.color_primary_dark))
        findViewById<TextView>(R.id.textView30).setTextColor(resources.getColor(R.color.color_primary_dark))
        findViewById<TextView>(R.id.textView31).setTextColor(resources.getColor(R.color.color_primary_dark))

        // Each card handler sets play first and then restyles all three cards and all nine labels.
        // The highlight is rebuilt in full on every tap rather than toggled, so a new label must
        // be added to all three handlers and to the initial styling.
        findViewById<RelativeLayout>(R.id.relative1).setOnClickListener(View.OnClickListener
            {
                this.play="1_week"
                findViewById<RelativeLayout>(R.id.relative1).setBackground(resources.getDrawable(R.drawable.textview_style) )
                findViewById<RelativeLayout>(R.id.relative2).setBackground(resources.getDrawable(R.drawable.textview_style1) )
                findViewById<RelativeLayout>(R.id.relative3).setBackground(resources.getDrawable(R.drawable.textview_style1) )

                findViewById<TextView>(R.id.textView23).setTextColor(resources.getColor(R.color.blue_1))
                findViewById<TextView>(R.id.textView24).setTextColor(resources.getColor(R.color.blue_1))
                findViewById<TextView>(R.id.textView25).setTextColor(resources.getColor(R.color.blue_1))
                findViewById<TextView>(R.id.textView26).setTextColor(resources.getColor(R.color.color_primary_dark))
                findViewById<TextView>(R.id.textView27).setTextColor(resources.getColor(R.color.color_primary_dark))
                findViewById<TextView>(R.id.textView28).setTextColor(resources.getColor(R.color.color_primary_dark))
                findViewById<TextView>(R.id.textView29).setTextColor(resources.getColor(R.color.color_primary_dark))
                findViewById<TextView>(R.id.textView30).setTextColor(resources.getColor(R.color.color_primary_dark))

                findViewById<TextView>(R.id.textView31).setTextColor(resources.getColor(R.color.color_primary_dark))
            }
        )

        // Selects the monthly plan: relative2 gets textview_style, and labels 26 to 28 turn blue_1
        // while the rest go to color_primary_dark.
        findViewById<RelativeLayout>(R.id.relative2).setOnClickListener {
            this.play="1_month"
            findViewById<RelativeLayout>(R.id.relative1)?.setBackground(resources.getDrawable(R.drawable.textview_style1) )
            findViewById<RelativeLayout>(R.id.relative2)?.setBackground(resources.getDrawable(R.drawable.textview_style) )
            findViewById<RelativeLayout>(R.id.relative3)?.setBackground(resources.getDrawable(R.drawable.textview_style1) )

            findViewById<TextView>(R.id.textView31)?.setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView24)?.setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView25)?.setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView29)?.setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView30)?.setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView28)?.setTextColor(resources.getColor(R.color.blue_1))
            findViewById<TextView>(R.id.textView26)?.setTextColor(resources.getColor(R.color.blue_1))
            findViewById<TextView>(R.id.textView27)?.setTextColor(resources.getColor(R.color.blue_1))

            findViewById<TextView>(R.id.textView23)?.setTextColor(resources.getColor(R.color.color_primary_dark))
        }

        // Selects the yearly plan the same way, with labels 29 to 31 in blue_1.
        findViewById<RelativeLayout>(R.id.relative3).setOnClickListener {
            this.play="1_year"
            findViewById<RelativeLayout>(R.id.relative1).setBackground(resources.getDrawable(R.drawable.textview_style1) )
            findViewById<RelativeLayout>(R.id.relative2).setBackground(resources.getDrawable(R.drawable.textview_style1) )
            findViewById<RelativeLayout>(R.id.relative3).setBackground(resources.getDrawable(R.drawable.textview_style) )

            findViewById<TextView>(R.id.textView29).setTextColor(resources.getColor(R.color.blue_1))
            findViewById<TextView>(R.id.textView30).setTextColor(resources.getColor(R.color.blue_1))
            findViewById<TextView>(R.id.textView31).setTextColor(resources.getColor(R.color.blue_1))
            findViewById<TextView>(R.id.textView26).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView27).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView28).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView23).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView24).setTextColor(resources.getColor(R.color.color_primary_dark))
            findViewById<TextView>(R.id.textView25).setTextColor(resources.getColor(R.color.color_primary_dark))
        }

        findViewById<TextView>(R.id.buy).setOnClickListener {
            try {
                if (Userinfo.label=="1"){
                    toast(
                        this@VIPActivity,
                        this@VIPActivity.getResources().getString(R.string.already_VIP)
                    )
                }
                // play picks which BillingViewModel call starts the flow; any value other than the
                // three known keys falls back to the monthly plan.
                when(play){
                    "1_month" -> billingViewModel!!.buyMonth()
                    "1_week" -> billingViewModel!!.buyWeek()
                    "1_year" -> billingViewModel!!.buyYear()
                    else ->  billingViewModel!!.buyMonth()
                }

            }catch (e:Exception){}
        }

    }

    //登录结果处理
    var mHandler: Handler = object : Handler() {
        // Handles the login result. Only what == 0 is acted on, and any other code leaves the
        // dialog and screen as they are. After a what == 0 result, Userinfo.label decides between
        // consuming the saved purchase and the failure toast.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                DialogUtil.dialog?.cancel()
                // A label of "1" is the same value the buy button treats as already VIP. Here it
                // leads to consumerAsync with purchaseToken, which is still empty if this activity
                // never saw an unacknowledged purchase.
                if (Userinfo.label.equals("1"))
                {
                    // 处理已经订阅的情况
                    // 消耗订阅
                    billingClientLifecycle!!.consumerAsync(purchaseToken)
                    toast(this@VIPActivity,this@VIPActivity.getResources().getString(R.string.toast_success))
                    val launchIntent =
                        Intent(this@VIPActivity.applicationContext, PurchaseActivity::class.java)
                    startActivity(launchIntent)
                    // Calling finish after startActivity removes this screen, so pressing back in
                    // PurchaseActivity does not return here.
                    finish()
                }else{
                    toast(this@VIPActivity,this@VIPActivity.getResources().getString(R.string.fail))
                }



            }
        }
    }


    /**
     * IronSource is told about each resume here and each pause below, so its SDK follows this
     * activity's foreground state.
     */
    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }
}
