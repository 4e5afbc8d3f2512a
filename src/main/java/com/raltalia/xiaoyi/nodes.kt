/*
 * Mutable holder of name, country, nullable time and state, exposed as Java fields.
 */
package com.raltalia.xiaoyi

class nodes(name: String, country: Int, time:String?, state:Int){
    @JvmField var country = country;
    @JvmField var name = name;
    @JvmField var time = time;
    @JvmField var state = state;
}
