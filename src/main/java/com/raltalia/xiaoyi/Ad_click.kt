/*
 * Records each ad click as a row in the ADCLICK table. After every insert it recounts rows from
 * the last one and three days into Userinfo. Errors in either step are swallowed.
 */
package com.raltalia.xiaoyi

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class Ad_click(context:Context) {
    //    获取数据库
    var database: SQLiteDatabase = SQLiteDbHelper(context).writableDatabase

    fun insertAdclick() {
        try {
            val cv = ContentValues()
            // Only clk is written; the time value the query filters on is not set here.
            cv.put("clk", 1)
            //参数依次是:表名，强行插入null值得数据列的列名，一行记录的数据
            database.insert("ADCLICK", null, cv)
            Userinfo.ad_click_1 = queryAdclick("1")
            Userinfo.ad_click_3 = queryAdclick("3")
        } catch (e: Exception) {

        }
    }

    fun queryAdclick(days: String): Int {
        //查询最近 days 天内的点击记录数
        val sql =
            "select * from ADCLICK where time between datetime('now','localtime', ?) and datetime('now','localtime')"
        var id = 0
        try {
            // The argument becomes a modifier such as "-3 day", so days "3" counts rows from the
            // last 72 hours in local time; a failed query returns 0.
            val cursor = database.rawQuery(sql, arrayOf("-" + days + " day"))
            id = cursor.count
            cursor.close()
        } catch (e: Exception) {
        }
        return id
    }

}
