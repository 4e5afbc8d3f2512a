/*
 * Lets the user earn and spend a point balance that is stored locally in the "app"
 * SharedPreferences under "score". Points are earned through a server check-in, by watching a
 * rewarded or interstitial ad, or by sharing, and are spent to push a stored "expire_time" forward
 * by whole days. Click handlers set scoreTask and call login().myLogin with an action name and
 * mHandler as the reply target. mHandler toasts the translated server message and, for some
 * message codes, adds the returned number to the balance. The lav* animations mark the running
 * task: lav2 shows while ads load, and onStart checks lav3 to notice a return from the share
 * sheet.
 */
package com.raltalia.xiaoyi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast
import com.necer.ndialog.ConfirmDialog

/**
 * Reads the boolean extra "is_no1"; when it is true, a check-in is triggered automatically about
 * one second after creation.
 */
class ScoreActivity : AppCompatActivity() {
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Only startGame sets this to true before it loads an interstitial, and both load callbacks
     * clear it, so startGame never starts a second load while one is pending. Loads started from
     * other places don't set it.
     */
    private var mAdIsLoading: Boolean = false
    private var mRewardedAd: RewardedAd? = null
    /**
     * The same guard as mAdIsLoading, but for the rewarded ad.
     */
    private var mIsLoading: Boolean = false
    // 0 = check-in, 1 = watching an ad for score
    private var scoreTask = 5
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000. It fits in an Int, and AddDay
     * multiplies it by a Long, so the product is computed as Long.
     */
    private val oneday = 24* 3600 *1000
    /**
     * If the stored expiry is still in the future, the days are added to it; otherwise they are
     * counted from now. For example, if it expired yesterday, AddDay(3) stores now + 259,200,000
     * ms, and if it ends tomorrow, AddDay(3) stores tomorrow + 3 days.
     */
    private fun AddDay(day:Long){
        val oldtime = AppConfig.GetLong("expire_time")
        if(oldtime > System.currentTimeMillis()) {
            AppConfig.SetLong("expire_time", oldtime.plus(day * oneday))
        }else{
            AppConfig.SetLong("expire_time", System.currentTimeMillis().plus(day * oneday))
        }

        val new_time = AppConfig.GetLong("expire_time")

    }
    /**
     * Adds new_score to the balance from Getscore, writes the sum back, refreshes the label and
     * toasts success. apply() updates the in-memory preferences immediately, so the Getscore call
     * for the label already sees the new sum.
     */
    private fun Addscore(new_score:Int){
        var Old_score = Getscore();
        Old_score = Old_score.plus(new_score)
        val sp = AppConfig.app?.getSharedPreferences("app", Context.MODE_PRIVATE)
        val edit = sp!!.edit()
        edit.putInt("score", Old_score)
        edit.apply()
        findViewById<TextView>(R.id.textViewScore).text = getString(R.string.tips83) + Getscore();
        toast(this,getString(R.string.toast_success))
    }
    /**
     * Returns the stored balance. It falls back to 0 when the key is absent, when reading throws
     * (for example the !! failing because AppConfig.app is null) or when the stored value is
     * negative.
     */
    private fun Getscore():Int{
        var ret = 0;
        try {
            val sp = AppConfig.app?.getSharedPreferences("app", Context.MODE_PRIVATE)
            ret=  sp!!.getInt("score",0)
        }catch (e:Exception){}
        if(ret<0) ret= 0
        return ret;
    }
    /**
     * Subtracts only when the balance covers the amount; otherwise the value is written back
     * unchanged. For example, with a balance of 250, Subscore(300) keeps 250 and Subscore(100)
     * leaves 150. The day buttons check the balance before they call this.
     */
    private fun Subscore(new_score:Int){
        var Old_score = Getscore();
        if(Old_score>=new_score) Old_score = Old_score.minus(new_score)
        if(Old_score<0) Old_score = 0
        val sp = AppConfig.app?.getSharedPreferences("app", Context.MODE_PRIVATE)
        val edit = sp!!.edit()
        edit.putInt("score", Old_score)
        edit.apply()
        findViewById<TextView>(R.id.textViewScore).text = getString(R.string.tips83) + Getscore();
        toast(this,getString(R.string.toast_success))
    }
    /**
     * Hides lav1 and lav3–lav7, then shows the one matching i. Any other value, such as the 2
     * passed by the ad button, leaves all of them hidden. lav2 is never touched here, so the
     * ad-loading indicator keeps its state.
     */
    private fun animation(i:Int){
        findViewById<LottieAnimationView>(R.id.lav1).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav3).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav4).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav5).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav6).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav7).visibility = View.GONE
        when(i){
            1->{
                findViewById<LottieAnimationView>(R.id.lav1).visibility = View.VISIBLE
            }
            3->{
                findViewById<LottieAnimationView>(R.id.lav3).visibility = View.VISIBLE
            }
            4->{
                findViewById<LottieAnimationView>(R.id.lav4).visibility = View.VISIBLE
            }
            5->{
                findViewById<LottieAnimationView>(R.id.lav5).visibility = View.VISIBLE
            }
            6->{
                findViewById<LottieAnimationView>(R.id.lav6).visibility = View.VISIBLE
            }
            7->{
                findViewById<LottieAnimationView>(R.id.lav7).visibility = View.VISIBLE
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score)
        // The Mobile Ads SDK is initialized and ad audio muted before any ad below is loaded or
        // shown.
        MobileAds.initialize(this)
        MobileAds.setAppMuted(true)
        // Outside China, when the "enableBuy" preference is true and Userinfo.score is below 100,
        // the three earning rows are hidden and only the spending rows remain.
        if(
            APKVersionCodeUtils.isNotChina(applicationContext)
        ){
            val sp = AppConfig.app?.getSharedPreferences("app", Context.MODE_PRIVATE)
            val enableBuy = sp!!.getBoolean("enableBuy", false)
            if(
                enableBuy
            ){
                if(Userinfo.score.toInt() < 100){
                    findViewById<RelativeLayout>(R.id.checkin).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.dkgg).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.share).visibility = View.GONE
                }
            }
        }
        // reuse the ads already loaded by MainActivity
        try {
            // Takes the ads MainActivity already holds when its instance exists. Whatever is still
            // null afterwards is loaded below, and lav2 is shown until a load callback hides it.
            mInterstitialAd = MainActivity.instance?.mInterstitialAd
            mRewardedAd = MainActivity.instance?.mRewardedAd
        }catch (e:Exception){
            // otherwise load them here
            createAndLoadInterstitial()
            createAndLoadRewardedAd()
        }

        if (mInterstitialAd == null) {
            createAndLoadInterstitial()
            findViewById<LottieAnimationView>(R.id.lav2).visibility = View.VISIBLE
        }
        if(mRewardedAd == null){
            createAndLoadRewardedAd()
            findViewById<LottieAnimationView>(R.id.lav2).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.gb).setOnClickListener {
            finish()
        }
        // The check-in request is sent only when both a username and a password are stored; its
        // result arrives on mHandler.
        findViewById<RelativeLayout>(R.id.checkin).setOnClickListener {
            scoreTask = 0
            animation(1)
            val username = AppConfig.GetString("username")
            val password = AppConfig.GetString("password")
            if( username!="" && password != "" ){
                login().myLogin("checkIn",username,password,"", "",mHandler,this)
            }
        }
        // If a rewarded ad is ready, the user is asked first through confirm_dialog4, whether or
        // not an interstitial is also ready. If only an interstitial is ready, it is shown
        // directly. With neither ready, only a toast appears.
        findViewById<RelativeLayout>(R.id.dkgg).setOnClickListener {
            scoreTask = 1
            animation(2)
            if (mInterstitialAd != null){
                if (mRewardedAd != null){
                    confirm_dialog4()
                }else {showInterstitial()}
            } else {
                if (mRewardedAd != null){
                    confirm_dialog4()
                }else toast(this,getString(R.string.tips9))
            }
        }
        // lav3 is shown after the chooser opens. When the activity starts again, onStart sees lav3
        // visible and asks the server for share points.
        findViewById<RelativeLayout>(R.id.share).setOnClickListener {
            val shareIntent = Intent( Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) )
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_text_title) ));
            animation(3)
        }
        // Every day option needs the balance to cover the price and Userinfo.vip_lenght to be
        // above zero before it deducts and extends. The prices are 100 for 1 day, 300 for 3 days,
        // 700 for 7 days and 3000 for 30 days, so a balance of 650 can buy the 3-day option but
        // not the 7-day one.
        findViewById<RelativeLayout>(R.id.day1).setOnClickListener {
            if(Getscore()>=100){
                if(Userinfo.vip_lenght>0){
                    Subscore(100);AddDay(1)
                }else{
                    toast(this,getString(R.string.tips4))
                }
            }else{
                toast(this,getString(R.string.tips92))
            }
        }
        findViewById<RelativeLayout>(R.id.day2).setOnClickListener {
            if(Getscore()>=300){
                if(Userinfo.vip_lenght>0){
                    Subscore(300);AddDay(3)
                }else{
                    toast(this,getString(R.string.tips4))
                }
            }else{
                toast(this,getString(R.string.tips92))
            }
        }
        findViewById<RelativeLayout>(R.id.day3).setOnClickListener {
            if(Getscore()>=700){
                if(Userinfo.vip_lenght>0){
                    Subscore(700);AddDay(7)
                }else{
                    toast(this,getString(R.string.tips4))
                }
            }else{
                toast(this,getString(R.string.tips92))
            }
        }
        findViewById<RelativeLayout>(R.id.day4).setOnClickListener {
            if(Getscore()>=3000){
                if(Userinfo.vip_lenght>0){
                    Subscore(3000);AddDay(30)
                }else{
                    toast(this,getString(R.string.tips4))
                }
            }else{
                toast(this,getString(R.string.tips92))
            }
        }
        // The background thread sleeps one second and then posts code 16, which mHandler turns
        // into a click on the check-in row on the main thread.
        val isNo1id = intent.getBooleanExtra("is_no1",false)
        if(isNo1id){
            findViewById<LottieAnimationView>(R.id.lav1).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav2).visibility = View.GONE
            // is_run is tested and set under the activity's lock, so a second delayed thread can't
            // start while one is still waiting.
            synchronized(this){
                if(!is_run){
                    is_run = true
                    // trigger the check-in after a short delay
                    Thread {
                        Thread.sleep(1000)
                        val message = Message()
                        message.what = 16
                        mHandler.sendMessage(message)
                        is_run = false
                    }.start()
                }
            }
        }
        // The label shows the tips83 text followed by the current balance.
        findViewById<TextView>(R.id.textViewScore).text = getString(R.string.tips83) + Getscore();
    }
    /**
     * True from the start of the delayed check-in thread until that thread has posted its message.
     */
    var is_run = false
    @SuppressLint("HandlerLeak")
    private var mHandler: Handler = @SuppressLint("HandlerLeak")
    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so messages are handled there and may touch views. Every case reads "message" from
     * the bundle and toasts its translation unless it is empty or "null".
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                16->{
                    findViewById<RelativeLayout>(R.id.checkin).performClick()
                }
                // In each pair, only the odd code (3, 5 or 9) credits the number in "data"; the
                // even code only toasts. toInt() throws if "data" is not a decimal integer.
                2, 3 -> {
                    var message = ""
                    var dataNumber: Int? = null
                    msg?.data?.let {
                        if (null != it) {
                            it.getString("message")?.run {
                                message = this
                            }
                            it.getString("data")?.run {
                                dataNumber = this.toInt()
                            }
                        }
                    }
                    if (message != ""  && message != "null") {
                       val getdata =  message_en.translation(applicationContext,message)
                        toast(this@ScoreActivity,getdata)
                    }
                    if( dataNumber != null){
                        if(msg.what == 3) {
                            Addscore(dataNumber!!);
                        }
                    }
                }
                // Codes 4 and 5 also hide lav3, the share marker, which stops onStart from
                // requesting share points again on a later start.
                4, 5->{
                    var message = ""
                    var dataNumber: Int? = null
                    msg?.data?.let {
                        if (null != it) {
                            it.getString("message")?.run {
                                message = this
                            }
                            it.getString("data")?.run {
                                dataNumber = this.toInt()
                            }
                        }
                    }
                    if (message != ""  && message != "null") {
                        val getdata =  message_en.translation(applicationContext,message)
                        toast(this@ScoreActivity,getdata)
                    }
                    if( dataNumber != null){
                        if(msg.what == 5) {
                            Addscore(dataNumber!!);
                        }
                    }
                    findViewById<LottieAnimationView>(R.id.lav3).visibility = View.GONE
                }
                // Codes 6 and 7 carry no score; they only toast the translated message.
                6, 7 -> {
                    var message = ""
                    msg?.data?.let {
                        if (null != it) {
                            it.getString("message")?.run {
                                message = this
                            }
                        }
                    }
                    if (message != ""  && message != "null") {
                        val getdata =  message_en.translation(applicationContext,message)
                        toast(this@ScoreActivity,getdata)
                    }

                }
                // After crediting, the next ad is offered by the same choice as the dkgg button,
                // except that nothing is shown when neither ad is ready. lav1 is hidden
                // afterwards.
                8, 9->{
                    var message = ""
                    var dataNumber: Int? = null
                    msg?.data?.let {
                        if (null != it) {
                            it.getString("message")?.run {
                                message = this
                            }
                            it.getString("data")?.run {
                                dataNumber = this.toInt()
                            }
                        }
                    }
                    if (message != ""  && message != "null") {
                        val getdata =  message_en.translation(applicationContext,message)
                        toast(this@ScoreActivity,getdata)
                    }
                    if( dataNumber != null){
                        if(msg.what == 9) {
                            Addscore(dataNumber!!);
                        }
                    }
                    if(mInterstitialAd!=null){
                        if(mRewardedAd!=null){
                            confirm_dialog4()
                        }else{
                            showInterstitial();
                        }
                    }else{
                        if(mRewardedAd!=null){
                            confirm_dialog4()
                        }
                    }
                    findViewById<LottieAnimationView>(R.id.lav1).visibility = View.GONE
                }
                // Codes 10 and 11 toast the message and clear the lav4–lav7 markers.
                10, 11 -> {
                    var message = ""
                    msg?.data?.let {
                        if (null != it) {
                            it.getString("message")?.run {
                                message = this
                            }
                        }
                    }
                    if (message != ""  && message != "null") {
                        val getdata =  message_en.translation(applicationContext,message)
                        toast(this@ScoreActivity,getdata)
                    }
                    findViewById<LottieAnimationView>(R.id.lav4).visibility = View.GONE
                    findViewById<LottieAnimationView>(R.id.lav5).visibility = View.GONE
                    findViewById<LottieAnimationView>(R.id.lav6).visibility = View.GONE
                    findViewById<LottieAnimationView>(R.id.lav7).visibility = View.GONE
                }

            }
        }
    }
    /**
     * Asks for confirmation before showing the rewarded ad, and does nothing while the activity is
     * finishing. The dialog can't be cancelled, so one of its two buttons always runs. Declining
     * goes to showInterstitial, which shows the interstitial or, when none is ready, toasts and
     * reloads.
     */
    private fun confirm_dialog4() {
        if (!isFinishing) {
            val necerMaterialDialog = ConfirmDialog(this)
            necerMaterialDialog.setTitle(getString(R.string.tips233))
            necerMaterialDialog.setTitleColor(Color.parseColor("#585858"))
            necerMaterialDialog.setMessage(getString(R.string.tips234))
            necerMaterialDialog.setMessageColor(Color.parseColor("#585858"))
            necerMaterialDialog.setPositiveButtonColor(Color.parseColor("#000000"))
            val confirmString = getString(R.string.confirm)
            necerMaterialDialog.setPositiveButton(confirmString,{ _, _ ->
                if (mRewardedAd != null) {
                    // The callback is set before show. Dismissal drops the used ad and loads a new
                    // one, a failed show only drops it, and clicks are recorded through Ad_click.
                    mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {
                        }

                        override fun onAdDismissedFullScreenContent() {
                            mRewardedAd?.let {
                                mRewardedAd = null }
                            createAndLoadRewardedAd()
                        }

                        override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                            mRewardedAd = null
                        }
                        override fun onAdClicked() {
                            Ad_click(applicationContext).insertAdclick()
                        }
                    }
                    try{
                        mRewardedAd?.let {
                            // The reward listener calls addUserScore only when scoreTask is 1,
                            // with mHandler as the reply target, so the points are credited when
                            // its reply message arrives.
                            it.show(this, OnUserEarnedRewardListener { rewardItem ->
                                if(scoreTask == 1){
                                    val username = AppConfig.GetString("username")
                                    val password = AppConfig.GetString("password")
                                    if( username!="" && password != "" ){
                                        login().myLogin("addUserScore",username,password,"", "",mHandler,applicationContext)
                                    }
                                }
                            })
                        }
                    }catch(e:Exception){
                        // If show throws, the ad is dropped and a fresh one is requested.
                        mRewardedAd = null
                        createAndLoadRewardedAd()
                    }
                }else{
                    // When the rewarded ad was gone by the time the user confirmed, the user is
                    // told and startGame reloads both ads, unless the current task is check-in.
                    if(scoreTask != 0){
                        toast(this,getString(R.string.tips9))
                        startGame();
                    }
                }
            })
            necerMaterialDialog.setNegativeButtonColor(Color.parseColor("#808080"))
            val cancelString = getString(R.string.tips131)
            necerMaterialDialog.setNegativeButton(cancelString,{ _, _ ->
                showInterstitial()
            })
            necerMaterialDialog.setCancelable(false)
            necerMaterialDialog.create().show()
        }
    }
    /**
     * Returns without loading once Userinfo.ad_click_1 exceeds Userinfo.ad_limit. A successful
     * load stores the ad and hides lav2, a failure clears the field, and both paths clear
     * mAdIsLoading.
     */
    private fun createAndLoadInterstitial() {
        if (Userinfo.ad_click_1 > Userinfo.ad_limit) { return; }
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000001", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null;
                    mAdIsLoading = false;
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd;
                    mAdIsLoading = false;
                    findViewById<LottieAnimationView>(R.id.lav2).visibility = View.GONE
                }
            })
    }
    /**
     * Works like createAndLoadInterstitial for the rewarded ad, using the same click limit and
     * clearing mIsLoading instead.
     */
    private fun createAndLoadRewardedAd() {
        if (Userinfo.ad_click_1 > Userinfo.ad_limit) { return; }
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000002", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
                mIsLoading = false
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                mRewardedAd = rewardedAd
                mIsLoading = false
                findViewById<LottieAnimationView>(R.id.lav2).visibility = View.GONE
            }
        })
    }

    fun showInterstitial() {
        // Show the ad if it's ready. Otherwise toast and reload the ads.
        if (mInterstitialAd != null) {
            // Score is requested when the interstitial appears, not when it is dismissed, and only
            // for scoreTask 1. Dismissal and failure both drop the ad, and only dismissal loads
            // the next one.
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                   Ad_click(applicationContext).insertAdclick()
                }
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    createAndLoadInterstitial()
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    mInterstitialAd = null;
                }

                override fun onAdShowedFullScreenContent() {
                    if(scoreTask == 1) {
                        val username = AppConfig.GetString("username")
                        val password = AppConfig.GetString("password")
                        if( username!="" && password != "" ){
                            login().myLogin("addUserScore",username,password,"", "",mHandler,applicationContext)
                        }
                    }
                }
            }
            try{
                mInterstitialAd?.let {
                    it.show(this)
                }
            }catch(e:Exception){
                mInterstitialAd = null
                createAndLoadInterstitial()
            }
        } else {
            // With no interstitial ready, the check-in task stays silent; any other task gets a
            // toast and an ad reload.
            if(scoreTask != 0){
                toast( this,getString(R.string.tips9))
                startGame()
            }
        }
    }

    /**
     * Loads whichever ad is missing, skipping one whose load is already marked pending by its
     * flag. lav2 is shown until the first load callback that succeeds hides it.
     */
    private fun startGame() {
        if (!mAdIsLoading && mInterstitialAd == null) {
            mAdIsLoading = true
            createAndLoadInterstitial()
        }
        if (!mIsLoading && mRewardedAd == null) {
            mIsLoading = true
            createAndLoadRewardedAd()
        }
        findViewById<LottieAnimationView>(R.id.lav2).visibility = View.VISIBLE
    }
    /**
     * The IronSource SDK is told about pause and resume so that it follows the activity lifecycle.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
    override fun onStart() {
        super.onStart()

        // returning from the share screen
        if(findViewById<LottieAnimationView>(R.id.lav3).visibility == View.VISIBLE) {
            // The request is sent on every start while lav3 is visible. lav3 is hidden only by
            // handler codes 4 or 5 or by animation() selecting another task.
            val username = AppConfig.GetString("username")
            val password = AppConfig.GetString("password")
            if( username!="" && password != "" ){
                login().myLogin("addUserShareScore",username,password,"", "",mHandler,this)
            }

        }
    }
}
