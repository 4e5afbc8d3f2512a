package com.raltalia.xiaoyi

import com.tencent.mmkv.MMKV

// MMKV分别存储Main和Setting内容，每个store都有单独的mmkvWithID ID
val mainStorage by lazy { MMKV.mmkvWithID("MAIN") }
