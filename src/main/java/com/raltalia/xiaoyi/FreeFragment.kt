/*
 * Lists the free nodes from Userinfo.nodes and measures each node's latency in the background so
 * the user can pick one for MainActivity. onCreateView parses the JSON into nodes_list: an
 * auto-select row first, then one row per free node, with each row's JSON index kept in idlist.
 * Unless already linked, each node is pinged on the pool. Each result goes as a Message to
 * mHandler1, which updates the row, tracks the fastest node in best_id and row 0, and refreshes
 * the adapter. A tap writes the chosen JSON index to MainActivity.instance.id1 and finishes the
 * activity.
 */
package com.raltalia.xiaoyi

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
import androidx.fragment.app.viewModels
import com.raltalia.xiaoyi.util.NetworkUtils
import com.raltalia.xiaoyi.viewmodel.MainViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray

var threadPool: ExecutorService = Executors.newFixedThreadPool(6)

class freeFragment : Fragment() {
    var adapter: NodesAdapter? = null
    // When nodes exist, row 0 is the auto-select row and row k+1 is the k-th free node, which is
    // why the handler writes to id + 1.
    var nodes_list = ArrayList<nodes>()
    // JSON index of the fastest node seen so far, used when row 0 is tapped; it stays 0 until some
    // ping beats bestTime.
    var best_id = 0
    // Latency of the fastest node, as text. 500 is the value for a failed ping, so only a node
    // answering in under 500 can become best.
    private var bestTime = "500"
    // Maps a node row (list position minus one) to that node's index in the JSON array, because
    // non-free entries get no row.
    private val idlist = ArrayList<Int>()
    private val threadPool = Executors.newFixedThreadPool(6) // 创建一个线程池

    private val viewModel: MainViewModel by viewModels()

    // The no-arg Handler constructor binds to the Looper of the constructing thread, so ping
    // results from pool threads are applied to the list and adapter on that thread.
    private val mHandler1: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            try {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    val data = msg.data
                    val id = data.getInt("id")
                    val i = data.getInt("i")
                    val time = "" + data.getString("time")
                    val country = data.getInt("country")
                    val name = "" + data.getString("name")
                    var drawable = 0
                    // Latency is mapped to icons: under 250 is green, 250 to 399 is busy, 400 to
                    // 499 is red, and exactly 500 is the unreachable icon. For example, 320 gives
                    // ic_busy. Values above 500 keep drawable 0.
                    if (time.toInt() < 250) {
                        drawable = R.drawable.ic_green
                    } else if (time.toInt() < 400 && time.toInt() >= 250) {
                        drawable = R.drawable.ic_busy
                    } else if (time.toInt() < 500 && time.toInt() >= 400) {
                        drawable = R.drawable.ic_red
                    } else if (time.toInt() == 500) {
                        drawable = R.drawable.ic_brightness_1_black_24dp
                    }
                    // A time of 500 (failed ping) or 0 leaves the time text empty but still sets
                    // the state icon.
                    if (time.toInt() == 500 || time.toInt() == 0) {
                        nodes_list[id + 1] = nodes(name, country, "", drawable)
                    } else {
                        nodes_list[id + 1] = nodes(name, country, time, drawable)
                    }
                    // The strict less-than keeps the first node reported at a given latency. For
                    // example, with bestTime 500 and time 180, this node becomes best and 180 is
                    // copied into row 0.
                    if (time.toInt() < bestTime.toInt()) {
                        bestTime = time
                        best_id = i
                        nodes_list[0] = nodes(
                            getString(R.string.auto_select),
                            R.drawable.ic_lighting1,
                            time,
                            drawable
                        )
                    }
                    // Spins until the adapter has been assigned, then notifies it so the ListView
                    // redraws the changed rows.
                    while (true) {
                        if (adapter == null) continue
                        adapter!!.notifyDataSetChanged()
                        break
                    }
                } else {
                    val endText: CharSequence = getString(R.string.Unable_to_connect_to_network)
                    val context = requireActivity().applicationContext
                    if (context != null) {
                        val toast = Toast.makeText(context, endText, Toast.LENGTH_SHORT)
                        toast.setText(endText)
                        toast.show()
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        // Drops queued results from an earlier view so they are not applied to the list being
        // rebuilt.
        mHandler1.removeMessages(0)
        // The fragment outlives its view, so the rows of an earlier view are dropped as well.
        nodes_list.clear()
        idlist.clear()
        // Resets the best latency to the failed-ping value so that any reachable node can become
        // best again.
        bestTime = "500"
        val nodelist = Userinfo.nodes
        if (nodelist != "") {
            synchronized<Unit>(this@freeFragment) {
                try {
                    // Each element is an array read by position: 0 is the address to ping, 2 the
                    // type, 3 the display name, and 4 the source used to pick the ic_<source>
                    // drawable.
                    val nodes = JSONArray(nodelist)
                    if (nodes.length() > 0) {
                        nodes_list.add(nodes(getString(R.string.auto_select), R.drawable.ic_lighting1, "", 0))
                        var index = 0
                        // The do-while with post-increment index++ != size visits indexes 0
                        // through size inclusive. For example, 3 nodes give size 2 and passes for
                        // 0, 1 and 2.
                        val size = nodes.length() - 1
                        var id = 0
                        if (size >= 0) {
                            do {
                                val remarks = nodes.getJSONArray(index)[3].toString()
                                val ip = nodes.getJSONArray(index)[0].toString()
                                val type = nodes.getJSONArray(index)[2].toString()
                                val source = nodes.getJSONArray(index)[4].toString()
                                val appInfo = requireActivity().applicationInfo
                                // getIdentifier returns 0 when no drawable named ic_<source>
                                // exists, which falls back to ic_else.
                                var resId = resources.getIdentifier(
                                    "ic_$source",
                                    "drawable",
                                    appInfo.packageName
                                )
                                if (resId == 0) {
                                    resId = R.drawable.ic_else
                                }
                                // Only free nodes get a row, and id counts free rows only, so row
                                // and JSON index diverge after a non-free entry. For example,
                                // [free, vip, free] gives rows 0 and 1 with indexes 0 and 2.
                                if (type == "free") {
                                    nodes_list.add(nodes(remarks, resId, "", 0))
                                    idlist.add(index)
                                    // While linked, nodes are not pinged and their time text stays
                                    // empty.
                                    if (!Userinfo.is_link) {
                                        // Copies into vals so that each Runnable captures this
                                        // pass's values; a lambda captures the index and id vars
                                        // by reference and would see later changes.
                                        val jsonIndex = index
                                        val row = id
                                        val flag = resId
                                        val name = remarks
                                        threadPool.execute(object : Runnable{
                                            override fun run() {
                                                val result = NetworkUtils.ping(ip)
                                                val message = Message()
                                                val bundle = Bundle()
                                                if (result.type) {
                                                    message.what = 0
                                                    bundle.putInt("id", row)
                                                    bundle.putInt("i", jsonIndex)
                                                    // Strips " ms", rounds, and then adjusts: 101 to 199
                                                    // loses 50, 200 and above loses 100, and 100 or less
                                                    // is unchanged. For example, 150.4 becomes 150 and
                                                    // then 100, and 260 becomes 160.
                                                    val timestr = result.time.replace(" ms", "")
                                                    var time = Math.round(timestr.toDouble())
                                                    if (time > 100L && time < 200L) {
                                                        time -= 50L
                                                        bundle.putString("time", time.toString())
                                                    } else {
                                                        bundle.putString("time", if (time >= 200L) ((time - 100L).toString()) else time.toString())
                                                    }
                                                    bundle.putInt("country", flag)
                                                    bundle.putString("name", name)
                                                    message.data = bundle
                                                    // When Userinfo.is_run is false because the list
                                                    // activity was left, the result is dropped.
                                                    if (Userinfo.is_run) mHandler1.sendMessage(message) else return
                                                } else {
                                                    // A failed ping reports 500, which the handler shows
                                                    // with the unreachable icon and no time.
                                                    message.what = 0
                                                    bundle.putInt("id", row)
                                                    bundle.putInt("i", jsonIndex)
                                                    bundle.putString("time", "500")
                                                    bundle.putInt("country", flag)
                                                    bundle.putString("name", name)
                                                    message.data = bundle
                                                    if (Userinfo.is_run) mHandler1.sendMessage(message) else return
                                                }
                                            }
                                        })
                                    }
                                    id += 1
                                }
                            } while (index++ != size)
                        }
                    } else {
                        // An empty array shows a single "no available nodes" row and leaves idlist
                        // empty.
                        nodes_list.add(nodes(getString(R.string.No_available_nodes), 0, "", 0))
                    }
                } catch (e: Exception) {
                    // A parse error keeps any rows already added before it.
                    e.printStackTrace()
                }
            }
        }
        val rootView = layoutInflater.inflate(R.layout.fragment_free, viewGroup, false)
        // The adapter wraps nodes_list itself, so the handler's in-place changes appear after
        // notifyDataSetChanged.
        adapter = NodesAdapter(requireActivity().applicationContext, nodes_list)
        val listview = rootView.findViewById<ListView>(R.id.nodes_free)
        listview.adapter = adapter
        listview.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                val mainActivity = MainActivity.instance
                // With no MainActivity instance or an empty server list, a tap only finishes the
                // activity.
                val size = mainActivity?.mainViewModel?.serverList?.size ?: 0
                if (size > 0) {
                    // Row 0 uses best_id, the fastest node's JSON index; if the node at JSON index
                    // 2 answered fastest, id1 becomes 2.
                    if (i == 0) {
                        try {
                            MainActivity.instance?.id1 = best_id
                        } catch (ex: Exception) {
                            MainActivity.instance?.id1 = 0
                        }
                        val context = requireActivity().applicationContext
                        val endText: CharSequence = getString(R.string.Switch_sucess_please_reconnect)
                        if (context != null) {
                            val toast = Toast.makeText(context, endText, Toast.LENGTH_SHORT)
                            toast.setText(endText)
                            toast.show()
                        }
                        val linkVpnName = MainActivity.instance?.findViewById<TextView>(
                            R.id.link_vpn_name
                        )
                        linkVpnName?.text = nodes_list[0].name
                        // When already linked, MainActivity is started with ischange so that it
                        // can apply the new node.
                        if (Userinfo.is_link) {
                            val intent = Intent(
                                requireActivity().applicationContext,
                                MainActivity::class.java
                            )
                            intent.putExtra("ischange", true)
                            startActivity(intent)
                        }
                        requireActivity().finish()
                    }
                    if (i != 0) {
                        try {
                            // Node rows map back through idlist, so row 2 reads idlist[1]; an
                            // out-of-range lookup falls back to 0.
                            MainActivity.instance?.id1 = idlist[i - 1]
                        } catch (ex: Exception) {
                            MainActivity.instance?.id1 = 0
                        }
                        val context = requireActivity().applicationContext
                        val endText: CharSequence = getString(R.string.Switch_sucess_please_reconnect)
                        if (context != null) {
                            val toast = Toast.makeText(context, endText, Toast.LENGTH_SHORT)
                            toast.setText(endText)
                            toast.show()
                        }
                        val linkVpnName = MainActivity.instance?.findViewById<TextView>(
                            R.id.link_vpn_name
                        )
                        linkVpnName?.text = nodes_list[i].name
                        if (Userinfo.is_link) {
                            val intent = Intent(
                                requireActivity().applicationContext,
                                MainActivity::class.java
                            )
                            intent.putExtra("ischange", true)
                            startActivity(intent)
                        }
                        requireActivity().finish()
                    }
                } else {
                    requireActivity().finish()
                }
            }
        // 返回视图以便 Android 可以将其显示在屏幕上
        return rootView
    }
}
