/*
 * Builds a list of the "vip" entries in the JSON array held in Userinfo.nodes, pings each one in
 * the background, and lets a tap choose a node for MainActivity. onCreateView parses the array,
 * puts an auto-select row at index 0 and one row per vip entry after it, and records each row's
 * JSON index in idlist. Ping results come back to mHandler as what=0 messages; the handler
 * rewrites the matching row, keeps the fastest time in bestTime and best_id for the auto row, and
 * refreshes the adapter. A tap sets MainActivity.instance.id1, may store the chosen server under
 * SELECTED_SERVER in MMKV, and finishes the activity. When label is not "1" and expire_time has
 * passed, rows are drawn locked, no pings run, and a tap opens VIPActivity or ScoreActivity
 * instead.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.raltalia.xiaoyi.util.NetworkUtils
import com.tencent.mmkv.MMKV
import com.raltalia.xiaoyi.AppConfig.Companion.app
import com.raltalia.xiaoyi.Userinfo.Companion.free_lenght
import com.raltalia.xiaoyi.Userinfo.Companion.is_link
import com.raltalia.xiaoyi.Userinfo.Companion.is_run
import com.raltalia.xiaoyi.Userinfo.Companion.label
import com.raltalia.xiaoyi.Userinfo.Companion.nodes
import org.json.JSONArray

class VipFragment : Fragment() {

    /**
     * Opened lazily from the MMKV store with ID "MAIN"; only the click listener uses it, to read
     * and write the SELECTED_SERVER string.
     */
    private val mainStorage by lazy { MMKV.mmkvWithID("MAIN") }

    /**
     * Once the array is non-empty, row 0 is the auto-select row and row r+1 is the r-th vip entry.
     * An empty array leaves a single "no available nodes" row. The adapter is given this same list
     * object, so changes made here appear after notifyDataSetChanged.
     */
    var nodes_list: ArrayList<nodes> = ArrayList<nodes>()
    var adapter: NodesAdapter? = null

    /**
     * Fastest ping so far, in ms, kept as text. It starts at "500", so only replies under 500 can
     * take over the auto row. It is reset in each onCreateView.
     */
    var bestTime = "500"
    /**
     * JSON index of the fastest node, used when row 0 is tapped. It starts at free_lenght-1, is
     * computed once at construction, and is not reset in onCreateView.
     */
    var best_id = free_lenght-1

    /**
     * Maps list positions to JSON indexes: position p (p ≥ 1) uses idlist[p-1]. Example: entries
     * [free, vip, free, vip] give idlist [1, 3], shown as rows 1 and 2.
     */
    var idlist = ArrayList<Int>()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. what=0
     * carries one ping result; any other value shows the network toast. Exceptions thrown while
     * handling are caught and dropped.
     */
    val mHandler =  object: Handler() {
        override fun handleMessage(msg: Message) {
            try {
                super.handleMessage(msg)
                when (msg.what) {
                    // Ping result of one node
                    0 -> {
                        // "id" is the row counter j of the sender, "i" its JSON index, "time" the
                        // ms as text, "country" a drawable id, and "name" the display name.
                        val map = msg.data
                        val id = map.getInt("id")
                        val index = map.getInt("i")
                        val time = map.getString("time")+""
                        val country = map.getInt("country")
                        val name = map.getString("name")+""
                        // Worked example of the thresholds: "120" gives green, "320" busy, and
                        // "450" red. Exactly "500", which a failed ping sends, gives the black
                        // dot. Anything above 500 gets icon 0.
                        val icon = when{
                            time.toInt() < 250 -> {
                                R.drawable.ic_green
                            }
                            time.toInt() < 400 && time.toInt() >= 250 -> {
                                R.drawable.ic_busy
                            }
                            time.toInt() < 500 && time.toInt() >= 400 -> {
                                R.drawable.ic_red
                            }
                            time.toInt() == 500 -> {
                                R.drawable.ic_brightness_1_black_24dp
                            }else -> {
                                0
                            }
                        }
                        // A time of 0 or 500 shows an empty time text. Any other value is shown as
                        // sent.
                        if(time.toInt() != 0 && time.toInt() != 500) {
                            // The +1 skips the auto-select row at index 0.
                            nodes_list[id + 1] = nodes(name,country,time,icon)
                        }else{
                            nodes_list[id + 1] = nodes(name,country,"",icon)
                        }
                        // The comparison is strict, so ties keep the earlier node and a 500 never
                        // wins. Example: bestTime "500" and a reply of "180" make bestTime "180"
                        // and best_id that node's JSON index. The auto row then shows 180 with the
                        // winner's icon.
                        if (time.toInt() < bestTime.toInt()) {
                            bestTime = time
                            best_id = index
                            nodes_list[0] = nodes(
                                getString(R.string.auto_select),
                                R.drawable.ic_lighting1,time,icon)
                        }
                        while (true) {
                            if (adapter == null) continue
                            // Redraws the rows from nodes_list; the adapter is assigned near the
                            // end of onCreateView.
                            adapter!!.notifyDataSetChanged()
                            break
                        }
                    }
                    else -> {
                        // activity!! throws once the fragment is detached; the outer catch then
                        // swallows it and no toast is shown.
                        val context = activity!!.applicationContext
                        val text = getString(R.string.Unable_to_connect_to_network)
                        if (context != null) {
                            val toast = Toast.makeText(context, text,Toast.LENGTH_SHORT)
                            toast.setText(text)
                            toast.show()
                        }
                    }
                }
            }catch (e:Exception){
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Drops ping results still queued from the previous view before its rows are rebuilt.
        // Pings already running can still post afterwards.
        mHandler.removeMessages(0)
        // The fragment outlives its view, so the rows of an earlier view are dropped as well.
        nodes_list.clear()
        idlist.clear()
        bestTime = "500"
        val nodes1 = nodes
        if (nodes1 != "") {
            // Row building runs under the fragment's monitor. Any exception stops it, leaving
            // nodes_list only partly built, and is printed.
            synchronized ( this) {
                try {
                    // Each element is read as an inner array: [0] is the address passed to ping,
                    // [2] is compared with "vip", [3] is the display name, and [4] is the suffix
                    // of the ic_ drawable.
                    val tempJsonArray = JSONArray(nodes1.toString())
                    if (tempJsonArray.length() > 0) {
                        nodes_list.add(nodes(getString(R.string.auto_select), R.drawable.ic_lighting1,"",0));
                        // length is the last index. The loop processes index i, then breaks when i
                        // == length. Example: 3 entries give i = 0, 1, 2.
                        val length = tempJsonArray.length() - 1
                        var i = 0
                        var j = 0
                        while (true) {
                            val s = (tempJsonArray[i] as JSONArray)[3].toString() + ""
                            val level = (tempJsonArray[i] as JSONArray)[2].toString() + ""
                            val country = (tempJsonArray[i] as JSONArray)[4].toString() + ""
                            // Looks up a drawable named ic_<country> at runtime. It returns 0 when
                            // there is none, and ic_else is used instead.
                            var id: Int =
                                resources.getIdentifier(
                                    "ic_" + country,
                                    "drawable",
                                    this.requireActivity().applicationInfo.packageName
                                )
                            if (id == 0) {
                                id = R.drawable.ic_else
                            }
                            // Only vip entries get rows. i still advances for every entry, so
                            // idlist holds JSON indexes while j counts rows.
                            if (level == "vip") {
                                nodes_list.add(nodes(s,id,"",0))
                                idlist.add(i)
                                // Expired membership: lock the entries and skip the ping
                                var locked = false
                                // expire_time is read in ms from the "app" SharedPreferences. Its
                                // default of 0 makes a missing value count as expired, which locks
                                // both the auto row and this row.
                                if (label != "1"){
                                    val sp = app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                                    if (sp.getLong("expire_time",0) < System.currentTimeMillis()){
                                        nodes_list[0] = nodes(
                                            getString(R.string.auto_select),
                                            R.drawable.ic_lighting1, "", R.drawable.ic_lock
                                        )
                                        // j still counts the vip rows before this one, so j+1 is
                                        // the row added just above.
                                        nodes_list[j+1] = nodes(
                                            s,
                                            id,
                                            "",
                                            R.drawable.ic_lock
                                        )
                                        locked = true
                                    }
                                }
                                // Rows that skip the ping, because they are locked or because
                                // is_link is set, keep an empty time text and icon 0 unless
                                // locked.
                                if (!locked && !is_link) {
                                    // Copies the loop variables into vals, so the background task
                                    // sees this iteration's values rather than the later values of
                                    // i and j.
                                    val ip = (tempJsonArray[i] as JSONArray)[0].toString()
                                    val flag = id
                                    val jsonIndex = i
                                    val row = j
                                    val name = s
                                    // The ping runs on threadPool. Its result is only applied to
                                    // nodes_list by posting to mHandler.
                                    threadPool.execute {
                                        val pingInfoEntity =
                                            NetworkUtils.ping(ip)
                                        if (pingInfoEntity.type) {
                                            val msg2 = Message()
                                            val bundle2 = Bundle()
                                            bundle2.putInt("id", row)
                                            bundle2.putInt("i", jsonIndex)
                                            // The ping time text has " ms" removed, is parsed as a
                                            // double, and is rounded to a whole number of ms.
                                            val time = Math.round(
                                                pingInfoEntity.time
                                                    .replace(" ms", "")
                                                    .toDouble()
                                            )
                                            // 101–199 ms is reduced by 50 and 200 ms or more by
                                            // 100; 100 or less is kept. Examples: 150 becomes 100
                                            // and 260 becomes 160. 600 becomes 500, which is then
                                            // drawn like a failed ping, and 650 becomes 550, which
                                            // gets icon 0.
                                            if (time > 100 && time < 200) {
                                                bundle2.putString("time", "" + (time - 50))
                                            } else if (time >= 200) {
                                                bundle2.putString("time", "" + (time - 100))
                                            } else {
                                                bundle2.putString("time", time.toString())
                                            }
                                            bundle2.putInt("country", flag)
                                            bundle2.putString("name", name)
                                            msg2.data = bundle2
                                            msg2.what = 0
                                            // Results are posted only while is_run is true.
                                            if (is_run) mHandler.sendMessage(msg2)
                                        }else{
                                            val msg2 = Message()
                                            val bundle2 = Bundle()
                                            bundle2.putInt("id", row)
                                            bundle2.putInt("i", jsonIndex)
                                            // A failed ping reports "500", which the handler draws
                                            // as the black dot with no time text and never picks
                                            // as best.
                                            bundle2.putString("time", "500" + "")
                                            bundle2.putInt("country", flag)
                                            bundle2.putString("name", name)
                                            msg2.data = bundle2
                                            msg2.what = 0
                                            if (is_run) mHandler.sendMessage(msg2)
                                        }
                                    }

                                }
                                ++j
                            }
                            if (i == length) {
                                break
                            }
                            ++i
                        }
                    }else{
                        nodes_list.add(nodes(getString(R.string.No_available_nodes),0,"",0))
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The view is inflated only after nodes_list is filled. The adapter wraps that list, so
        // later handler updates appear in the ListView.
        var rootView = inflater.inflate(R.layout.fragment_vip, container, false)
        adapter = NodesAdapter(this.requireActivity().applicationContext, nodes_list)

        rootView.findViewById<ListView>(R.id.nodes_list).adapter = adapter

        rootView.findViewById<ListView>(R.id.nodes_list)
            .onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val min = free_lenght-1
                // A null serverList counts as size 0. Unless serverList has more than min entries
                // (e.g. at least 3 when free_lenght is 3), a tap only finishes the activity.
                if ((MainActivity.instance?.mainViewModel?.serverList?.size ?: 0) > min) {
                    // When label is "1", the expiry check is skipped and the else branch below
                    // makes the same selection.
                    if (label != "1") {
                        val app = app
                        val sp = app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                        val time = sp.getLong("expire_time", 0)
                        // Here a tap at exactly expire_time counts as expired, while rows were
                        // locked only when expire_time was strictly earlier.
                        if (time <= System.currentTimeMillis()) {
                            val app = app
                            val sp = app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
                            val enableBuy = sp.getBoolean("enableBuy", false)
                            // VIPActivity opens only when enableBuy is stored true (default false)
                            // and isNotChina returns true; otherwise ScoreActivity opens. Both
                            // paths finish the current activity.
                            if (enableBuy && APKVersionCodeUtils.isNotChina(requireActivity().applicationContext)) {
                                startActivity(
                                    Intent(
                                        requireActivity().applicationContext,
                                        VIPActivity::class.java
                                    )
                                )
                                requireActivity().finish()
                            } else {
                                startActivity(
                                    Intent(
                                        requireActivity().applicationContext,
                                        ScoreActivity::class.java
                                    )
                                )
                                requireActivity().finish()
                            }
                        } else {
                            if (position == 0) {
                                try {
                                    // best_id stays at free_lenght-1 if no reply beat 500 since
                                    // the fragment was created. A negative value falls back to 0.
                                    if(best_id >= 0) {
                                        MainActivity.instance?.id1 = best_id
                                    }else{
                                        MainActivity.instance?.id1 = 0
                                    }
                                }catch (e:Exception){
                                    if(min >= 0) {
                                        MainActivity.instance?.id1 = min
                                    }else{
                                        MainActivity.instance?.id1 = 0
                                    }
                                }
                                val context = requireActivity().applicationContext
                                val text = getString(R.string.Switch_sucess_please_reconnect)
                                if (context != null) {
                                    val toast = Toast.makeText(context, text,Toast.LENGTH_SHORT)
                                    toast.setText(text)
                                    toast.show()
                                }
                                val vipName = MainActivity.instance?.findViewById<TextView>(R.id.link_vpn_name)
                                // Shows the auto row's name in MainActivity's link_vpn_name label.
                                vipName?.text = nodes_list[0].name
                                // While is_link is set, MainActivity is started again with
                                // "ischange"=true before this activity finishes.
                                if (is_link) {
                                    val intent = Intent(
                                        requireActivity().applicationContext,
                                        MainActivity::class.java
                                    )
                                    intent.putExtra("ischange", true)
                                    startActivity(intent)
                                }
                                requireActivity().finish()
                            }else{
                                try {
                                    // Position p selects JSON index idlist[p-1]. If that lookup
                                    // throws, the catch sets id1 to min.
                                    MainActivity.instance?.id1 = idlist[position-1]
                                    val lastSelectedServer = mainStorage?.decodeString("SELECTED_SERVER")
                                    // getOrNull gives null for an index outside serverList, and
                                    // as? String gives null for a non-string entry. Either way
                                    // nothing is stored.
                                    val selectedServer = MainActivity.instance?.mainViewModel?.serverList?.getOrNull(idlist[position-1]) as? String

                                    // SELECTED_SERVER is written only when the chosen server is
                                    // non-empty and differs from the stored value.
                                    if (!selectedServer.isNullOrEmpty() && selectedServer != lastSelectedServer) {
                                        mainStorage?.encode("SELECTED_SERVER", selectedServer)
                                    }
                                }catch (e:Exception){
                                    MainActivity.instance?.id1 = min
                                }
                                val context = requireActivity().applicationContext
                                val text = getString(R.string.Switch_sucess_please_reconnect)
                                if (context != null) {
                                    val toast = Toast.makeText(context, text,Toast.LENGTH_SHORT)
                                    toast.setText(text)
                                    toast.show()
                                }
                                val vipName = MainActivity.instance?.findViewById<TextView>(R.id.link_vpn_name)
                                vipName?.text = nodes_list[position].name
                                if (is_link) {
                                    val intent = Intent(
                                        requireActivity().applicationContext,
                                        MainActivity::class.java
                                    )
                                    intent.putExtra("ischange", true)
                                    startActivity(intent)
                                }
                                requireActivity().finish()
                            }
                        }
                    } else {
                        // Same selection as the unexpired branch above: row 0 uses best_id, and
                        // other rows use idlist with min as the fallback.
                        if (position == 0) {
                            try {
                                if(best_id >= 0) {
                                    MainActivity.instance?.id1 = best_id
                                }else{
                                    MainActivity.instance?.id1 = 0
                                }
                            }catch (e:Exception){
                                if(min >= 0) {
                                    MainActivity.instance?.id1 = min
                                }else{
                                    MainActivity.instance?.id1 = 0
                                }
                            }
                            val context = requireActivity().applicationContext
                            val text = getString(R.string.Switch_sucess_please_reconnect)
                            if (context != null) {
                                val toast = Toast.makeText(context, text,Toast.LENGTH_SHORT)
                                toast.setText(text)
                                toast.show()
                            }
                            val vipName = MainActivity.instance?.findViewById<TextView>(R.id.link_vpn_name)
                            vipName?.text = nodes_list[0].name
                            if (is_link) {
                                val intent = Intent(
                                    requireActivity().applicationContext,
                                    MainActivity::class.java
                                )
                                intent.putExtra("ischange", true)
                                startActivity(intent)
                            }
                            requireActivity().finish()
                        }else{
                            try {
                                // A lookup that throws here also falls back to id1 = min.
                                MainActivity.instance?.id1 = idlist[position-1]
                                val lastSelectedServer = mainStorage?.decodeString("SELECTED_SERVER")
                                val selectedServer = MainActivity.instance?.mainViewModel?.serverList?.getOrNull(idlist[position-1]) as? String

                                if (!selectedServer.isNullOrEmpty() && selectedServer != lastSelectedServer) {
                                    mainStorage?.encode("SELECTED_SERVER", selectedServer)
                                }
                            }catch (e:Exception){
                                MainActivity.instance?.id1 = min
                            }
                            val context = requireActivity().applicationContext
                            val text = getString(R.string.Switch_sucess_please_reconnect)
                            if (context != null) {
                                val toast = Toast.makeText(context, text,Toast.LENGTH_SHORT)
                                toast.setText(text)
                                toast.show()
                            }
                            val vipName = MainActivity.instance?.findViewById<TextView>(R.id.link_vpn_name)
                            vipName?.text = nodes_list[position].name
                            if (is_link) {
                                val intent = Intent(
                                    requireActivity().applicationContext,
                                    MainActivity::class.java
                                )
                                intent.putExtra("ischange", true)
                                startActivity(intent)
                            }
                            requireActivity().finish()
                        }
                    }
                }else{
                    // Reached when serverList has min entries or fewer; nothing is selected.
                    requireActivity().finish()
                }
            }
        return rootView
    }

    /**
     * mHandler is not cleared here, so ping results arriving after the view is gone still update
     * nodes_list through the old adapter until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
