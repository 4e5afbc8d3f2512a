/*
 * Opens the MMKV instance with ID "SETTING" lazily, on first access.
 */
package com.raltalia.xiaoyi

import com.tencent.mmkv.MMKV

val settingsStorage by lazy { MMKV.mmkvWithID("SETTING") }
