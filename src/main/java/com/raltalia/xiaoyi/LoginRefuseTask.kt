/*
 * Tries to log in up to three times, two seconds apart, while Userinfo.islogin is still "false"
 * and both credentials are non-empty. Results go to the activity's mHandler1.
 */
package com.raltalia.xiaoyi

class LoginRefuseTask(private val username: String,private val password: String, private val activity: MainActivity) : Runnable {

    override fun run() {
        repeat(3) {
            Thread.sleep(2000)
            if (Userinfo.islogin == "false"&&username!=""&&password!="") {
            login().myLogin("login", username, password, "", "" , activity.mHandler1, activity.applicationContext)
        }
        }
    }
}
