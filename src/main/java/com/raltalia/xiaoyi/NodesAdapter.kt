/*
 * Binds each nodes entry to a nodes_item row: country and state are drawable ids set as images,
 * and name and time are set as text. A fresh row is inflated on every call instead of reusing
 * convertView.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

class NodesAdapter(context: Context, objects:List<nodes>) :
        ArrayAdapter<nodes>(context, R.layout.nodes_item, objects) {
    private val resourceId = R.layout.nodes_item
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // getItem reads the list passed to the constructor, so changes to that list show after
        // notifyDataSetChanged.
        val nodes = getItem(position)
        val view: View = LayoutInflater.from(context).inflate(resourceId, parent, false)
        val country: ImageView = view.findViewById(R.id.country)
        val name: TextView = view.findViewById(R.id.name)
        val time:TextView = view.findViewById(R.id.time)
        val state:ImageView = view.findViewById(R.id.state)
        country.setImageResource(nodes!!.country)
        name.text = nodes.name
        time.text = nodes.time
        state.setImageResource(nodes.state)
        return view
    }

}
