/*
 * Reacts to app lifecycle events through annotated methods, where only the stop event does any
 * work. On stop, it cancels queued and running OkHttp calls whose request tag of type Any equals
 * 1.
 */
package com.raltalia.xiaoyi

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import okhttp3.OkHttpClient

class ProcessLifecycleObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startAppListener(){
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resumeAppListener(){
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pauseAppListener(){
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun exitAppListener(){
        //取消Tag为1的请求
            val position: Int? = 1
        if (position != null) {
            // Each loop builds a new OkHttpClient and reads its dispatcher's queued or running
            // calls. A call is cancelled when tag(Any::class.java) equals 1.
            for (call in OkHttpClient().dispatcher.queuedCalls()) {
                if (position == call.request().tag(Any::class.java)) call.cancel()
            }
            for (call in OkHttpClient().dispatcher.runningCalls()) {
                if (position == call.request().tag(Any::class.java)) call.cancel()
            }

        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun enterAppListener(){
    }
}
