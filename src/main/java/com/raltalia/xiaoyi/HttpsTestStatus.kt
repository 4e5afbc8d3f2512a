package com.raltalia.xiaoyi

/**
Https 测试状态
 */

/**
 *  标记状态为true
 */
fun markStatusTrue() {
    // This only ever sets the shared flag; nothing here clears it.
    MainActivity.status = true
}
