/*
 * Splash screen that counts recent ad clicks in the local ADCLICK table, records the app version,
 * sets the API base URL and starts a login before handing over to MainActivity. Login results come
 * back as Messages to mHandler1, and the message's what code decides which toast, if any, is shown
 * before MainActivity opens. With saved credentials the activity waits for that reply. Without
 * them it calls myLogin with "addusers" and a random UUID and moves on at once. The skip button
 * and two handler branches also store Userinfo.label in the "AppVersion" preferences.
 */
package com.raltalia.xiaoyi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast
import org.json.JSONObject
import java.util.UUID

class SplashActivity : Activity() {
    /**
     * flag makes code 12 act differently on repeat: the first 12 sends an addusers request, and
     * any later 12 opens MainActivity; it is set to 1 after either path.
     */
    var flag = 0
    /**
     * Handler() with no Looper argument binds to the creating thread's Looper, here the main
     * thread, so these branches can touch views.
     */
    private val mHandler1: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                12 -> {
                    if (flag == 0) {
                        val uuid = UUID.randomUUID().toString()
                        val login = login()
                        // Passes this handler itself, so the reply to this request also arrives
                        // here as a message.
                        login.myLogin("addusers", uuid, "", "", "", this, applicationContext)
                    } else {
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    flag = 1
                }
                9 -> {
                    if (!isFinishing) {
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
				
				// Codes 6 and 0 do the same work as the skip button: they save the label, show the
				// skip button, then open MainActivity.
				6 ->{
					val sharedPreferences = application.getSharedPreferences("AppVersion", MODE_PRIVATE)
					val editor = sharedPreferences.edit()
					editor.putString("label", Userinfo.label)
					editor.apply()
					findViewById<AppCompatButton>(R.id.btn_skip).visibility =  View.VISIBLE
					if (!isFinishing) {
						val intent = Intent(applicationContext, MainActivity::class.java)
						startActivity(intent)
						finish()
					}
				}
				
				0 ->{
					val sharedPreferences = application.getSharedPreferences("AppVersion", MODE_PRIVATE)
					val editor = sharedPreferences.edit()
					editor.putString("label", Userinfo.label)
					editor.apply()
					findViewById<AppCompatButton>(R.id.btn_skip).visibility =  View.VISIBLE
					if (!isFinishing) {
						val intent = Intent(applicationContext, MainActivity::class.java)
						startActivity(intent)
						finish()
					}
				}
				
				// msg.obj is read as a JSON string with a message field; a parse error or a
				// missing field lands in the catch, and the branch still opens MainActivity below.
				1 ->{
					try {
						val result1 = msg.obj.toString()
                        val jsonObject = JSONObject(result1)
                        val message  =  jsonObject.getString("message")
                        // A reply saying the account is missing or disabled, in Chinese or
                        // English, starts a fresh UUID registration; the toast below is still
                        // shown.
                        if(message == "账号不存在或已被禁用"||message == "Account does not exist or has been disabled"){
                            val uuid = UUID.randomUUID().toString()
                            val login = login()
                            login.myLogin("addusers", uuid, "", "", "", this, applicationContext)
                        }
						// Only the exact message "508" gets tips143; every other message,
						// including the account case above, gets the network-error toast.
						if(message == "508"){	
							toast(this@SplashActivity,getString(R.string.tips143))
						}else{
							toast(this@SplashActivity,getString(R.string.Unable_to_connect_to_network))
						}
						
				    } catch (e: Exception) {

                    }
					
					if (!isFinishing) {
						val intent = Intent(applicationContext, MainActivity::class.java)
						startActivity(intent)
						finish()
					}
				}
				
				2 ->{
					if (!isFinishing) {
						val intent = Intent(applicationContext, MainActivity::class.java)
						startActivity(intent)
						finish()
					}
					
					// islogin is compared as a string, so only the exact text "false" shows
					// tips14.
					if(Userinfo.islogin.equals("false")){
						toast(this@SplashActivity,resources.getString(R.string.tips14))						
					}
				}
				 
				10 ->{
					if (!isFinishing) {
						val intent = Intent(applicationContext, MainActivity::class.java)
						startActivity(intent)
						finish()
					}
				}

				11 ->{
					toast(this@SplashActivity,getString(R.string.tips12))
					
					if (!isFinishing) {
						val intent = Intent(applicationContext, MainActivity::class.java)
						startActivity(intent)
						finish()
					}
				}
				
				else ->{
					// Unlike the numbered branches, this one opens MainActivity without testing
					// isFinishing.
					toast(this@SplashActivity,resources.getString(R.string.Unable_to_connect_to_network))
					val intent = Intent(applicationContext, MainActivity::class.java)
					startActivity(intent)
					finish()
				}
            }
        }
    }
	@SuppressLint("Range")
	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.design_dark_default_color_on_background)
		setContentView(R.layout.activity_splash)

        val context = applicationContext
        val dbHelper = SQLiteDbHelper(context)
        val db = dbHelper.writableDatabase
        var value = 0
        try
        {
            // Counts rows whose time falls within the last 24 hours of local time, compared as
            // text, so time must be stored in the same form that datetime returns; a row stamped
            // 25 hours ago is not counted. Any error, such as a missing table, leaves the count at
            // 0.
            val cursor = db.rawQuery("select * from ADCLICK where time between datetime('now','localtime', '-1 day') and datetime('now','localtime')", arrayOf())
            value = cursor.count
            cursor.close()
        }
        catch (e: Exception)
        {
			
        }
        dbHelper.close()

    	Userinfo.ad_click_1 = value

		val application1 = applicationContext
		val dbHelper1 = SQLiteDbHelper(application1)
		val db1 = dbHelper1.writableDatabase
		var value1 = 0
		try
		{
			// Same query over three days. The two counts go to ad_click_1 and ad_click_3.
			val cursor = db1.rawQuery("select * from ADCLICK where time between datetime('now','localtime', '-3 day') and datetime('now','localtime')", arrayOf())
			value1 = cursor.count
			cursor.close()
		}
		catch (e: Exception)
		{

		}
		dbHelper1.close()

		Userinfo.ad_click_3 = value1
	
        // The xiaoyi.api_url system property can override the API base URL; otherwise the built-in
        // default is used.
        Userinfo.api_url = System.getProperty("xiaoyi.api_url", "https://backend.example")

        val sharedPreferences = application.getSharedPreferences("AppVersion", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val oldVersion = sharedPreferences.getLong("AppVersion", 0)
        Userinfo.version = APKVersionCodeUtils.getVerName(application)

        // The stored version only moves forward, so a downgrade keeps the higher value. The
        // getVerName result goes through toLong, so it must be a whole number or this call throws.
        if (Userinfo.version > oldVersion) {
            editor.putLong("AppVersion", APKVersionCodeUtils.getVerName(application).toLong())
            editor.apply()
        }

        val username = AppConfig.GetString("username")
        val password = AppConfig.GetString("password")

		
		// Both credentials must be non-empty to log in. The login path waits for a handler message
		// to leave the splash, while the addusers path opens MainActivity and finishes at once;
		// branches that test isFinishing then skip a second launch when the late reply arrives.
		if (username != "" && password != ""){
			val login = login()
			login.myLogin("login", username, password, "true", "", mHandler1, applicationContext)
		}else{
			val uuid = UUID.randomUUID().toString()
			val login = login()
			login.myLogin("addusers", uuid, "", "", "", mHandler1, applicationContext)
			val intent = Intent(applicationContext, MainActivity::class.java)
			startActivity(intent)
			finish()
		}
		
		// Does the same work as the code 6 and 0 branches, so skipping saves the same label those
		// replies would.
		findViewById<AppCompatButton>(R.id.btn_skip).setOnClickListener {

			val sharedPreferences = application.getSharedPreferences("AppVersion", MODE_PRIVATE)
			val editor = sharedPreferences.edit()
			editor.putString("label", Userinfo.label)
			editor.apply()
			findViewById<AppCompatButton>(R.id.btn_skip).visibility =  View.VISIBLE
			if (!isFinishing) {
				val intent = Intent(applicationContext, MainActivity::class.java)
				startActivity(intent)
				finish()
			}
        }
		
    }
	override fun onPause() {
        super.onPause()
        // Forwards lifecycle events to IronSource, as SettingActivity does.
        IronSource.onPause(this)
    }
    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
