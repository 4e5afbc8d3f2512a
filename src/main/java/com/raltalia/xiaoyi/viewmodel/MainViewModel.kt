package com.raltalia.xiaoyi.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.raltalia.xiaoyi.util.MmkvManager

class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Server GUIDs in the order of Userinfo.nodes (login stores them in that order), read afresh on each use.
     */
    val serverList: MutableList<String>
        get() = MmkvManager.decodeServerList()
}
