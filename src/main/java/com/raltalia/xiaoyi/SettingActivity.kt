/*
 * Settings screen that loads five boolean preferences from the "SETTING" MMKV store into switches
 * and writes each switch's state back when it is clicked. Switch4 and Switch5 start hidden along
 * with their divider lines, and only line4 is shown again, when isNotChina returns true. Proxy
 * sharing (Switch7) depends on an expiry time kept in the "app" SharedPreferences. When it is
 * allowed and Switch1 is also on, a dialog shows this device's IPv4 address and port 10808.
 * IronSource gets the activity's pause and resume calls.
 */
package com.raltalia.xiaoyi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.ironsource.mediationsdk.IronSource
import com.raltalia.xiaoyi.extension.toast
import com.necer.ndialog.ConfirmDialog
import com.necer.ndialog.NDialog
import com.tencent.mmkv.MMKV
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

class SettingActivity : AppCompatActivity() {
    /**
     * Opened lazily, so the store is created on its first read in onCreate; if it is null, the
     * safe calls below show every switch as off and skip every write.
     */
    val settingsStorage by lazy { MMKV.mmkvWithID("SETTING") }
    @SuppressLint("MissingInflatedId", "UseSwitchCompatOrMaterialCode")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<Switch>(R.id.Switch4).visibility = View.GONE
        findViewById<View>(R.id.line4).visibility = View.GONE
        findViewById<Switch>(R.id.Switch5).visibility = View.GONE
        findViewById<View>(R.id.line5).visibility = View.GONE
        val not_china = APKVersionCodeUtils.isNotChina(applicationContext)
        if (not_china) {
            findViewById<View>(R.id.line4).visibility =  View.VISIBLE
        }
        // pref_speed_enabled is the only key read with an explicit default of true, so a fresh
        // install shows Switch1 on; the other keys use decodeBool's own default.
        findViewById<Switch>(R.id.Switch1).isChecked = settingsStorage?.decodeBool("pref_speed_enabled",true) ?: false

		findViewById<Switch>(R.id.Switch4).isChecked = settingsStorage?.decodeBool("pref_stop_enabled") ?: false
        findViewById<Switch>(R.id.Switch5).isChecked = settingsStorage?.decodeBool("pref_auto_connect_enabled") ?: false
        findViewById<Switch>(R.id.Switch6).isChecked = settingsStorage?.decodeBool("pref_forward_ipv6") ?: false
        findViewById<Switch>(R.id.Switch7).isChecked = settingsStorage?.decodeBool("pref_proxy_sharing_enabled") ?: false

        findViewById<ImageView>(R.id.msgaction_close).setOnClickListener {
			finish()
        }
        // The click listener runs after the switch has toggled, so isChecked already holds the new
        // state that is stored.
        findViewById<Switch>(R.id.Switch1).setOnClickListener {
            settingsStorage?.encode("pref_speed_enabled", findViewById<Switch>(R.id.Switch1).isChecked)
        }

        findViewById<Switch>(R.id.Switch4).setOnClickListener {
            settingsStorage?.encode("pref_stop_enabled", findViewById<Switch>(R.id.Switch4).isChecked)
        }

        findViewById<Switch>(R.id.Switch5).setOnClickListener {
            settingsStorage?.encode("pref_auto_connect_enabled", findViewById<Switch>(R.id.Switch5).isChecked)
        }
		
		findViewById<Switch>(R.id.Switch6).setOnClickListener {
            settingsStorage?.encode("pref_forward_ipv6", findViewById<Switch>(R.id.Switch6).isChecked)
        }  
		
		findViewById<Switch>(R.id.Switch7).setOnClickListener {
			var sp = AppConfig.app!!.getSharedPreferences("app", Activity.MODE_PRIVATE)
			// expire_time is compared with System.currentTimeMillis(), so it is read as epoch
			// milliseconds. Proxy sharing is saved only while that time is in the future.
			// Otherwise Switch7 is unchecked again, its state is not stored, and ScoreActivity
			// opens.
			if(sp.getLong("expire_time",0)>System.currentTimeMillis()){

				settingsStorage?.encode("pref_proxy_sharing_enabled", findViewById<Switch>(R.id.Switch7).isChecked)
				// Switch1 (pref_speed_enabled) picks the feedback: a dialog with the address from
				// getHostIp and the fixed port when it is on, a toast otherwise; a null host is
				// concatenated as the text "null".
				if(findViewById<Switch>(R.id.Switch1).isChecked){
				    val v =  window.decorView
					val sbMsg = StringBuilder()
					sbMsg.append(getString(R.string.tips141) + "\n")
						.append(getString(R.string.Host) + getHostIp() + "\n")
						.append(getString(R.string.Port) + "10808")
					val dialog: NDialog = ConfirmDialog(this)
					dialog.message = sbMsg.toString()
					dialog
						.positiveButtonColor(Color.parseColor("#000000"))
						.positiveButtonText(getString(R.string.confirm))
						.positiveOnClickListener {
						}
					dialog.create().show()
				}else{					
					toast(this,getString(R.string.Switch_sucess))
				}
			}else{
				// Unchecking again keeps the switch matching storage, because nothing was encoded
				// in this branch.
				findViewById<Switch>(R.id.Switch7).isChecked=false
				val intent_pay = Intent(applicationContext, ScoreActivity::class.java)
				startActivity(intent_pay)
			}
        }
    }


    // First non-loopback IPv4 address of any interface, or null if there is none
    @Throws(SocketException::class)
    fun getHostIp(): String? {
        // The labeled break leaves both loops at the first match, so interface enumeration order
        // decides which address wins when several qualify.
        var hostIp: String? = null
        val nis = NetworkInterface.getNetworkInterfaces()
        outer@ while (nis.hasMoreElements()) {
            val ni = nis.nextElement()
            val ias = ni.inetAddresses
            while (ias.hasMoreElements()) {
                val ia = ias.nextElement()
                if (ia.isLoopbackAddress || ia !is Inet4Address) {
                    continue
                }
                hostIp = ia.hostAddress.toString()
                break@outer
            }
        }
        return hostIp
    }
    override fun onPause() {
        super.onPause()
        // Forwards the activity's pause and resume to the IronSource SDK, the same way
        // SplashActivity does.
        IronSource.onPause(this)
    }
    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
