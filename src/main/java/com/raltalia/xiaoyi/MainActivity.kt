/*
 * Runs the main screen: it starts and stops XiaoyiVpnService, shows the account and the chosen
 * node, and keeps the ad loads that free users pass through before connecting. connect() checks
 * login and VPN consent, then plays a 1.5-second animation. For a label other than "0" it then
 * calls success_connect(), which saves the node, starts the service, sets Userinfo.is_link and
 * arms a stop alarm. For label "0" the connection comes from the ad paths (confirm_dialog4,
 * confirm_dialog5, RewardedInterstitialAdShow) or the countdown codes of mHandler, and
 * success_connect's is_link check keeps repeated calls from starting the service twice. Background
 * tasks report through mHandler and mHandler1, so their UI work runs on the main thread, and state
 * is shared through the Userinfo globals, the static instance and id1.
 */
package com.raltalia.xiaoyi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.delay.Delay
import com.raltalia.xiaoyi.extension.toast
import com.raltalia.xiaoyi.service.XiaoyiVpnService
import com.raltalia.xiaoyi.util.BypassSetSubscribe
import com.raltalia.xiaoyi.viewmodel.MainViewModel
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.schedulers.Schedulers
import kotlin.jvm.internal.Ref

/**
 * The hub: connect (with the ad gate for free users), disconnect, routing and server switches, the drawer, the
 * login watch, node pings and the stop/relogin alarms.
 */
class MainActivity : AppCompatActivity() {

    /**
     * instance lets other classes reach the live screen; onDestroy clears it only while it still
     * points at the activity being destroyed, so an older instance going away does not wipe a
     * newer one.
     */
    companion object {
        var instance: MainActivity? = null
        var status = false
    }

    /**
     * Created on first access of mainViewModel, not when the activity is constructed.
     */
    val mainViewModel: MainViewModel by ViewModelLazy(MainViewModel::class, ViewModelStoreLambda(this), ViewModelFactoryLambda(this))
    /**
     * Both storages may be null; every use below goes through ?., so a missing store makes reads
     * yield null and writes do nothing.
     */
    val mainStorage = com.raltalia.xiaoyi.mainStorage
    val settingsStorage = com.raltalia.xiaoyi.settingsStorage

    /**
     * Index of the chosen node in Userinfo.nodes, and so in mainViewModel.serverList.
     */
    var id1 = 0
    /**
     * True while a rewarded interstitial is on screen (RewardedInterstitialAdShow); handler code 9
     * checks it so a countdown ending under the ad does not connect beneath it.
     */
    var Adisshow = false
    var mInterstitialAd: InterstitialAd? = null
    var mRewardedAd: RewardedAd? = null
    var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * Each flag is set before its load and cleared in both load callbacks, so startGame never
     * issues a second load of the same format while one is pending.
     */
    private var mAdIsLoading = false
    private var mIsLoading = false
    private var mRewardedInterstitialIsLoading = false
    /**
     * Delay2 clears all three before starting Delay2Task; success_connect and onDestroy set
     * is_stop, handler code 10 sets is_stop2 and code 9 sets is_stop3.
     */
    var is_stop = false
    var is_stop2 = false
    var is_stop3 = false
    var dialog: Dialog? = null
    var dialog1: Dialog? = null
    /**
     * Per activity instance: after one offer of the rating dialog, later Back presses go straight
     * to the exit prompt, even if the user did not rate.
     */
    private var rateShown = false

    /**
     * Codes: 0 ping result of the chosen node (PingTimeTask), 8 login watch ended (Delay3Task), 9 and 10 the
     * countdowns of Delay2Task ("i" seconds left; 10 drives the loading dialog), 11 login watch timed out.
     */
    @SuppressLint("HandlerLeak")
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> findViewById<TextView>(R.id.ping_time).text = msg.data.getString("time") + " ms"
                8 -> {
                    button_1_status()
                    showServer()
                    scheduleRelogin()
                }
                // Ticks above zero are ignored; only the final one acts.
                9 -> if (msg.data.getInt("i") <= 0) {
                    // Nothing was shown in time: the free user is connected all the same.
                    is_stop3 = true
                    // Not while a rewarded interstitial is showing, since its own reward callback
                    // connects, and not when already connected.
                    if (!Adisshow && !Userinfo.is_link) success_connect()
                }
                10 -> {
                    val i = msg.data.getInt("i")
                    DialogUtil.dialog?.findViewById<TextView>(R.id.confirm_msg)?.text = getString(R.string.loading) + i
                    // Stops waiting as soon as an interstitial has loaded or the count runs out:
                    // with i = 3 and no ad the dialog just reads loading plus 3, and at i = 0 with
                    // no ad showInterstitial returns false yet success_connect still connects.
                    if (mInterstitialAd != null || i <= 0) {
                        is_stop2 = true
                        DialogUtil.dialog?.cancel()
                        showInterstitial()
                        success_connect()
                    }
                }
                11 -> {
                    toast(this@MainActivity, getString(R.string.tips14))
                    // refuse logs in again; on success mHandler1 code 0 refreshes the screen.
                    refuse()
                }
            }
        }
    }

    /**
     * Login replies (LoginRefuseTask): 0 logged in, 1 refused with the server's message, 2 no network.
     */
    @SuppressLint("HandlerLeak")
    val mHandler1: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Same refresh as code 8 of mHandler: account label, node name and ping, and the
                // VIP relogin alarm.
                0 -> {
                    button_1_status()
                    showServer()
                    scheduleRelogin()
                }
                // msg.obj holds the raw reply body; its message field is translated before it is
                // shown.
                1 -> toast(this@MainActivity, message_en.translation(applicationContext, JSONObject(msg.obj.toString()).getString("message")))
                2 -> toast(this@MainActivity, getString(R.string.Unable_to_connect_to_network))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        instance = this
        MobileAds.initialize(this)

        // SELECTED_SERVER holds the serverList entry written by success_connect; a missing value
        // or one no longer in the list gives indexOf -1, which becomes 0, the first node.
        val selected = mainStorage?.decodeString("SELECTED_SERVER")
        id1 = mainViewModel.serverList.indexOf(selected).coerceAtLeast(0)

        findViewById<Button>(R.id.button2).setOnClickListener { connect() }
        findViewById<Button>(R.id.main_shutdown_button).setOnClickListener { disconnect() }
        val ge = findViewById<Switch>(R.id.ge_btn)
        // Routing mode "1" shows route_entry_all; any other value, including the default "3",
        // shows intelligent_agent.
        ge.setText(if (settingsStorage?.decodeString("pref_routing_mode", "3") == "1") R.string.route_entry_all else R.string.intelligent_agent)
        ge.setOnClickListener(MainActivityExternalSyntheticLambda18(this))
        findViewById<View>(R.id.menu).setOnClickListener(MainActivityExternalSyntheticLambda10(this, 0))
        findViewById<View>(R.id.vip_btn).setOnClickListener(MainActivityExternalSyntheticLambda11(this, 0))
        findViewById<View>(R.id.checkin_btn).setOnClickListener(MainActivityExternalSyntheticLambda12(this, 0))
        // The node name and the nodes menu item share one listener, as do vip_btn and menu_vip.
        findViewById<View>(R.id.link_vpn_name).setOnClickListener(MainActivityExternalSyntheticLambda17(this))
        findViewById<View>(R.id.menu_vip).setOnClickListener(MainActivityExternalSyntheticLambda11(this, 0))
        findViewById<View>(R.id.menu_points).setOnClickListener(MainActivityExternalSyntheticLambda14(this, 0))
        findViewById<View>(R.id.menu_nodes).setOnClickListener(MainActivityExternalSyntheticLambda17(this))
        mapOf(
            R.id.menu_setting to SettingActivity::class.java, R.id.menu_about to AboutActivity::class.java,
            R.id.menu_faq to FaqActivity::class.java, R.id.menu_feedback to QuestionActivity::class.java,
            R.id.menu_login to loginActivity::class.java, R.id.menu_bind to BindEmailActivity::class.java,
            R.id.menu_donate to DonateActivity::class.java,
        ).forEach { (id, screen) ->
            findViewById<View>(id).setOnClickListener { startActivity(Intent(applicationContext, screen)) }
        }

        // The installed apps that bypass the tunnel, found off the main thread, for the VPN service.
        Observable.unsafeCreate(BypassSetSubscribe(applicationContext)).subscribeOn(Schedulers.io()).subscribe {
            // The cast checks only that the emitted value is a Set; the write runs on the io
            // scheduler, not the main thread.
            @Suppress("UNCHECKED_CAST")
            settingsStorage?.encode("pref_per_app_bypass_set", it as Set<String>)
        }

        // Startup order: account label; then either a login watch (Delay3Task) or, when already
        // logged in, the relogin alarm; free users (label "0") start preloading ads; handleChange
        // comes last to show the node and handle an "ischange" launch intent.
        button_1_status()
        if (Userinfo.islogin == "false") Thread(Delay3Task(this)).start() else scheduleRelogin()
        if (Userinfo.label == "0") startGame(0)
        handleChange(intent)
    }

    /**
     * A new intent for this running activity gets the same node refresh and switch prompt as the
     * launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleChange(intent)
    }

    /**
     * A node picked in the list while connected comes back with "ischange": ask before switching.
     */
    private fun handleChange(intent: Intent?) {
        showServer()
        // The isFinishing check keeps a dialog from being shown on an activity that is already
        // closing.
        if (intent?.getBooleanExtra("ischange", false) == true && !isFinishing) {
            val d = AlertDialog.Builder(this)
                .setMessage(R.string.switch_server_now)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create()
            dialog = d
            d.show()
            // getButton returns null before show(), so the listener is attached afterwards; set on
            // the button itself, it replaces the builder's dismissing handler, so the dialog stays
            // open until the listener acts.
            d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(MainActivityExternalSyntheticLambda19(this))
        }
    }

    /**
     * Shows the chosen node's name and pings it.
     */
    private fun showServer() {
        try {
            // Each row of Userinfo.nodes is [address, port, type, name, source] as login's store
            // writes it, so row 0 is the ping target and row 3 the label; a parse error, empty
            // string or out-of-range id1 is swallowed and leaves the label unchanged.
            val row = JSONArray(Userinfo.nodes).getJSONArray(id1)
            findViewById<TextView>(R.id.link_vpn_name).text = row[3].toString()
            // No ping while the tunnel is up.
            if (!Userinfo.is_link) threadPool.execute(PingTimeTask(row[0].toString(), id1, row[3].toString(), this))
        } catch (e: Exception) {
        }
    }

    private fun connect() {
        // A second tap while connected does nothing.
        if (Userinfo.is_link) return
        if (Userinfo.islogin == "false" || mainViewModel.serverList.isEmpty()) {
            toast(this, getString(R.string.tips14))
            return
        }
        // prepare returns an intent while the user has not yet consented; its result comes back as
        // request 1 to onActivityResult, which calls connect again, and prepare then returns null.
        val prepare = VpnService.prepare(this)
        if (prepare != null) {
            startActivityForResult(prepare, 1)
            return
        }
        findViewById<Button>(R.id.button2).setText(R.string.connecting)
        findViewById<LottieAnimationView>(R.id.connect_anim).visibility = View.VISIBLE
        // Each frame of the animation goes to MainActivityExternalSyntheticLambda0.
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1500)
        animator.addUpdateListener(MainActivityExternalSyntheticLambda0(this))
        animator.addListener(object : AnimatorListenerAdapter() {
            // For label "0" the end of the animation only hides it; connecting is left to the ad
            // paths.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<LottieAnimationView>(R.id.connect_anim).visibility = View.GONE
                // VIP users pass no ad gate.
                if (Userinfo.label != "0") success_connect()
            }
        })
        animator.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a refusal, leaves the screen as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) connect()
    }

    fun success_connect() {
        // is_stop and the loading dialog are handled before the is_link guard, so even a repeated
        // call ends the countdown state.
        is_stop = true
        DialogUtil.dialog?.cancel()
        if (Userinfo.is_link) return
        // An id1 outside serverList starts nothing.
        val server = mainViewModel.serverList.getOrNull(id1) ?: return
        // Saved so the next onCreate selects the same node.
        mainStorage?.encode("SELECTED_SERVER", server)
        startService(Intent(applicationContext, XiaoyiVpnService::class.java))
        Userinfo.is_link = true
        findViewById<Button>(R.id.button2).setText(R.string.connected)
        findViewById<Button>(R.id.main_shutdown_button).visibility = View.VISIBLE
        // The connection ends when VIP time runs out, or after an hour for a free user.
        val expire = AppConfig.GetLong("expire_time")
        // For example, a VIP whose expire_time is already past falls to the other branch and gets
        // 3600 * 1000 = 3,600,000 ms, one hour.
        if (Userinfo.label == "1" && expire > System.currentTimeMillis()) {
            Delay.delay(this, "com.raltalia.xioyi.ALARM_SINGLE_STOP", 0, 1, expire)
        } else {
            Delay.delay(this, "com.raltalia.xioyi.ALARM_SINGLE_STOP", 3600 * 1000L, 1)
        }
    }

    private fun disconnect() {
        // Clearing is_link lets connect() and the ping in showServer run again.
        stopService(Intent(applicationContext, XiaoyiVpnService::class.java))
        Userinfo.is_link = false
        findViewById<Button>(R.id.button2).setText(R.string.click_to_connected)
        findViewById<Button>(R.id.main_shutdown_button).visibility = View.GONE
    }

    fun restartProxy() {
        // Does nothing while disconnected; otherwise a stop followed by a start makes the service
        // start over.
        if (!Userinfo.is_link) return
        stopService(Intent(applicationContext, XiaoyiVpnService::class.java))
        startService(Intent(applicationContext, XiaoyiVpnService::class.java))
    }

    /**
     * Shows the account state: the saved user name and whether VIP time is left.
     */
    fun button_1_status() {
        val username = AppConfig.GetString("username")
        // islogin is a string flag compared with "true"; any other value shows the not-logged-in
        // text.
        findViewById<TextView>(R.id.user_name).text = if (Userinfo.islogin == "true") username else getString(R.string.not_logged_in)
        findViewById<TextView>(R.id.vip_state).text =
            if (Userinfo.label == "1") getString(R.string.advanced) + "(" + Userinfo.expire_time + ")" else getString(R.string.free)
    }

    /**
     * A VIP login sets an alarm at the VIP expiry that logs in again (AlarmReceiver), so the screen learns the
     * account's new state.
     */
    private fun scheduleRelogin() {
        val expire = AppConfig.GetLong("expire_time")
        if (Userinfo.label == "1" && expire > System.currentTimeMillis()) {
            // Uses its own action string and the number 2, where success_connect's stop alarm uses
            // 1.
            Delay.delay(this, "com.raltalia.xioyi.ALARM_SINGLE_RELOGIN", 0, 2, expire)
        }
    }

    /**
     * Logs in again with the saved credentials (LoginRefuseTask tries three times).
     */
    fun refuse() {
        // Marking the session logged out first makes connect() refuse until the new login stores
        // islogin = "true".
        Userinfo.islogin = "false"
        Thread(LoginRefuseTask(AppConfig.GetString("username"), AppConfig.GetString("password"), this)).start()
    }

    /**
     * The flags are reset before the task starts, so none left from an earlier countdown is seen
     * by it; what is the code Delay2Task posts to mHandler.
     */
    fun Delay2(what: Int) {
        is_stop = false
        is_stop2 = false
        is_stop3 = false
        threadPool.execute(Delay2Task(this, what))
    }

    fun startGame(i: Int) {
        // Each format loads only when none is loaded and none is loading; the interstitial and
        // rewarded loaders skip the request once ad_click_1 exceeds ad_limit.
        if (!mAdIsLoading && mInterstitialAd == null) {
            mAdIsLoading = true
            createAndLoadInterstitial()
        }
        if (!mIsLoading && mRewardedAd == null) {
            mIsLoading = true
            createAndLoadRewardedAd()
        }
        // The same click cap: with ad_limit 5, counts 0 through 5 still load and 6 does not.
        if (Userinfo.ad_click_1 <= Userinfo.ad_limit && !mRewardedInterstitialIsLoading && rewardedInterstitialAd == null) {
            mRewardedInterstitialIsLoading = true
            RewardedInterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000003", AdRequest.Builder().build(),
                object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedInterstitialAd) {
                        rewardedInterstitialAd = ad
                        mRewardedInterstitialIsLoading = false
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        rewardedInterstitialAd = null
                        mRewardedInterstitialIsLoading = false
                    }
                })
        }
    }

    fun createAndLoadInterstitial() {
        if (Userinfo.ad_click_1 > Userinfo.ad_limit) return
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000001", AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    mAdIsLoading = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    mAdIsLoading = false
                }
            })
    }

    fun createAndLoadRewardedAd() {
        if (Userinfo.ad_click_1 > Userinfo.ad_limit) return
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000002", AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    mRewardedAd = rewardedAd
                    mIsLoading = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mRewardedAd = null
                    mIsLoading = false
                }
            })
    }

    /**
     * Shows the interstitial if one is loaded; true when it was shown.
     */
    fun showInterstitial(): Boolean {
        // With nothing loaded, callers fall back to other paths or do not connect.
        val ad = mInterstitialAd ?: return false
        // The callback is attached before show() so that show and dismiss events reach
        // InterstitialAdCallback.
        ad.fullScreenContentCallback = InterstitialAdCallback(this)
        ad.show(this)
        return true
    }

    /**
     * Offers the rewarded ad; the reward connects, "cancel" falls back to the interstitial.
     */
    fun confirm_dialog4() {
        // No dialog on a finishing activity.
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setTitle(R.string.tips233)
            .setMessage(R.string.tips234)
            .setCancelable(false)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val ad = mRewardedAd
                if (ad != null) {
                    // isEarn is shared with RewardAdShowCallback and set true in the reward
                    // callback just before connecting, so the show callback can see at dismissal
                    // whether the reward was earned.
                    val isEarn = Ref.BooleanRef()
                    ad.fullScreenContentCallback = RewardAdShowCallback(this, isEarn)
                    ad.show(this) {
                        isEarn.element = true
                        success_connect()
                    }
                } else if (showInterstitial()) {
                    success_connect()
                }
            }
            .setNegativeButton(R.string.tips131, MainActivityExternalSyntheticLambda2(this))
            .create().show()
    }

    /**
     * Offers the rewarded interstitial, which starts by itself when the countdown on "confirm" ends.
     */
    fun confirm_dialog5() {
        if (isFinishing) return
        val confirm = getString(R.string.confirm)
        val confirmDialog = AlertDialog.Builder(this)
            .setTitle(R.string.tips233)
            .setMessage(R.string.tips234)
            .setCancelable(false)
            .setPositiveButton(confirm) { _, _ -> RewardedInterstitialAdShow() }
            .setNegativeButton(R.string.tips131, MainActivityExternalSyntheticLambda2(this))
            .create()
        confirmDialog.show()
        // The timer is given the positive button and its label text.
        ConfirmDialogTimer(confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE), confirm, confirmDialog, this).start()
    }

    fun RewardedInterstitialAdShow() {
        val ad = rewardedInterstitialAd
        if (ad == null) {
            // Same fallback as confirm_dialog4.
            if (showInterstitial()) success_connect()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Adisshow = true
            }

            override fun onAdDismissedFullScreenContent() {
                Adisshow = false
                rewardedInterstitialAd = null
                // The shown ad is dropped and startGame loads a new one, as an AdMob ad object is
                // shown only once.
                startGame(0)
            }

            override fun onAdClicked() {
                Ad_click(applicationContext).insertAdclick()
            }
        }
        // The reward connects; success_connect's is_link guard covers a second call.
        ad.show(this) { success_connect() }
    }

    fun launchAppDetail(context: Context) {
        try {
            // The market URI is limited to the Play Store package; on a device without it
            // startActivity throws and the catch shows the fail toast.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
            intent.setPackage("com.android.vending")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            toast(this, getString(R.string.fail))
        }
    }

    /**
     * Back asks once for a rating (until rated), then whether to leave.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (isFinishing) return
        // IsRate lives in the "app" preferences; while it is unset and not yet offered here, Back
        // opens the rating dialog instead of the exit prompt.
        val sp = AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
        if (!rateShown && !sp.getBoolean("IsRate", false)) {
            rateShown = true
            val view = LayoutInflater.from(this).inflate(R.layout.rate, null)
            val d = AlertDialog.Builder(this).setView(view).create()
            view.findViewById<View>(R.id.no).setOnClickListener(MainActivityExternalSyntheticLambda15(this))
            view.findViewById<View>(R.id.btn_check).setOnClickListener(MainActivityExternalSyntheticLambda16(this))
            dialog1 = d
            d.show()
        } else {
            AlertDialog.Builder(this)
                .setMessage(R.string.exit_app)
                .setPositiveButton(R.string.confirm, MainActivityExternalSyntheticLambda1(this))
                .setNegativeButton(R.string.cancel, null)
                .create().show()
        }
    }

    override fun onPause() {
        super.onPause()
        // IronSource is told of each pause and resume of this screen.
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    override fun onDestroy() {
        is_stop = true
        if (instance === this) instance = null
        super.onDestroy()
    }
}
