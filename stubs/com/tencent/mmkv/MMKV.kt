// Stand-in for Tencent's MMKV key-value store (com.tencent.mmkv.MMKV), whose served package needs Android's
// native runtime: one store per ID holding strings, booleans and string sets, kept in the file
// <filesDir>/mmkv/<id>, read on first use and written after each change.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class MMKV private constructor(private val id: String) {
    private var file: File? = null
    private var values = HashMap<String, Any>()

    // Reads the file on first use, and again after initialize has named another files dir.
    @Suppress("UNCHECKED_CAST")
    private fun data(): HashMap<String, Any> {
        val f = File(rootDir ?: throw IllegalStateException("Call MMKV.initialize() first"), id)
        if (f != file) {
            values = if (f.exists()) ObjectInputStream(f.inputStream()).use { it.readObject() as HashMap<String, Any> } else HashMap()
            file = f
        }
        return values
    }

    private fun put(key: String, value: Any?): Boolean {
        if (value == null) data().remove(key) else data()[key] = value
        return save()
    }

    private fun save(): Boolean {
        file!!.parentFile!!.mkdirs()
        ObjectOutputStream(file!!.outputStream()).use { it.writeObject(values) }
        return true
    }

    // A null value removes the key.
    @Synchronized
    fun encode(key: String, value: String?) = put(key, value)

    @Synchronized
    fun encode(key: String, value: Boolean) = put(key, value)

    @Synchronized
    fun encode(key: String, value: Set<String>?) = put(key, value?.let { HashSet(it) })

    // A missing key, or one holding another type, gives the default.
    @Synchronized
    @JvmOverloads
    fun decodeString(key: String, defaultValue: String? = null): String? = data()[key] as? String ?: defaultValue

    @Synchronized
    @JvmOverloads
    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = data()[key] as? Boolean ?: defaultValue

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    @JvmOverloads
    fun decodeStringSet(key: String, defaultValue: Set<String>? = null): Set<String>? =
        (data()[key] as? Set<String>)?.toSet() ?: defaultValue

    @Synchronized
    fun allKeys(): Array<String> = data().keys.toTypedArray()

    @Synchronized
    fun remove(key: String) = put(key, null)

    @Synchronized
    fun clear(): Boolean {
        data().clear()
        return save()
    }

    companion object {
        @Volatile
        private var rootDir: File? = null
        private val stores = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context): String {
            rootDir = File(context.filesDir, "mmkv")
            return rootDir!!.path
        }

        // The same ID always gives the same store.
        @JvmStatic
        @Synchronized
        fun mmkvWithID(id: String): MMKV = stores.getOrPut(id) { MMKV(id) }
    }
}
