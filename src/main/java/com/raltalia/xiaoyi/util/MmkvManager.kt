package com.raltalia.xiaoyi.util

import com.google.gson.Gson
import com.raltalia.xiaoyi.dto.ServerAffiliationInfo
import com.raltalia.xiaoyi.dto.ServerConfig
import com.tencent.mmkv.MMKV
import java.util.UUID

object MmkvManager {
    val mainStorage by lazy { MMKV.mmkvWithID("MAIN") }
    val serverStorage by lazy { MMKV.mmkvWithID("SERVER_CONFIG") }
    val serverAffStorage by lazy { MMKV.mmkvWithID("SERVER_AFF") }
    private val subStorage by lazy { MMKV.mmkvWithID("SUB") }

    /**
     * Clears all test delay results from the server affiliation storage.
     */
    fun clearAllTestDelayResults() {
        // Entries are kept but their delay is reset to 0. Blank keys and empty values are skipped.
        serverAffStorage?.allKeys()?.forEach { key ->
            if (!key.isBlank()) {
                val jsonString = serverAffStorage?.decodeString(key)
                if (!jsonString.isNullOrBlank()) {
                    val serverAff: ServerAffiliationInfo? = Gson().fromJson(jsonString, ServerAffiliationInfo::class.java)
                    if (serverAff != null) {
                        serverAff.testDelayMillis = 0
                        serverAffStorage?.encode(key, Gson().toJson(serverAff))
                    }
                }
            }
        }
    }

    /**
     * Decodes the server configuration stored under the given GUID.
     * @param guid The server GUID.
     * @return The decoded ServerConfig, or null if the GUID is blank or nothing is stored.
     */
    fun decodeServerConfig(guid: String): ServerConfig? {
        if (guid.isBlank()) {
            return null
        }
        val json = serverStorage?.decodeString(guid)
        if (json.isNullOrBlank()) {
            return null
        }
        return Gson().fromJson(json, ServerConfig::class.java)
    }

    /**
     * Decodes the list of server GUIDs from a JSON array.
     * @return The list of server GUIDs.
     */
    fun decodeServerList(): MutableList<String>{
        // ANG_CONFIGS holds the GUIDs as a JSON string array, whose order is the list order.
        val json = mainStorage?.decodeString("ANG_CONFIGS")
        if (json.isNullOrBlank()) {
            return mutableListOf()
        }
        return Gson().fromJson(json, Array<String>::class.java).toMutableList()
    }


    /**
     * Stores the server configuration under a new GUID and adds it to the server list.
     * @param config The ServerConfig to encode.
     * @return The GUID of the encoded server configuration.
     */
    fun encodeServerConfig(config: ServerConfig?): String {
        var guid = ""
        // guid starts blank, so every call stores the config under a fresh 32-character hex GUID.
        if (guid.isNullOrBlank()) {
            // Generate a new unique identifier if guid is empty
            try {
                guid = UUID.randomUUID().toString().replace("-", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A null config is written as JSON "null", which decodeServerConfig reads back as null.
        serverStorage?.encode(guid, Gson().toJson(config))

        val serverList = decodeServerList()
        if (!serverList.contains(guid)) {
            serverList.add(guid)
            mainStorage?.encode("ANG_CONFIGS", Gson().toJson(serverList))
            // The new server becomes the selected one only when nothing is selected yet.
            if (mainStorage?.decodeString("SELECTED_SERVER").isNullOrBlank()) {
                mainStorage?.encode("SELECTED_SERVER", guid)
            }
        }

        return guid
    }



    /**
     * Removes all server configurations from storage.
     */
    fun removeAllServer() {
        // The selection and the list in MAIN are cleared too, so no GUID points to a removed
        // config.
        mainStorage?.remove("SELECTED_SERVER")
        val serverList = decodeServerList()
        serverList.clear()
        mainStorage?.encode("ANG_CONFIGS", Gson().toJson(serverList))
        serverStorage?.clear()
        serverAffStorage?.clear()
    }

    /**
     * Removes server configurations associated with a specific subscription ID.
     * @param subid The subscription ID.
     */
    fun removeServerViaSubid(subid: String?) {
        if (subid.isNullOrBlank()) {
            return
        }
        // SERVER_CONFIG keys are walked, not ANG_CONFIGS, so configs missing from the list are
        // removed as well.
        val serverList = serverStorage?.allKeys()
        serverList?.forEach { key ->
            val config = decodeServerConfig(key)

            if (config?.subscriptionId == subid && !key.isBlank()) {
                if (mainStorage?.decodeString("SELECTED_SERVER") == key) {
                    mainStorage?.remove("SELECTED_SERVER")
                }
                // The list is re-read and rewritten for each matching key, so each removal is
                // saved on its own.
                val serversCopyList = decodeServerList()
                serversCopyList.remove(key)
                mainStorage?.encode("ANG_CONFIGS", Gson().toJson(serversCopyList))
                serverStorage?.remove(key)
                serverAffStorage?.remove(key)
            }
        }
    }

}
