/*
 * Keeps one table of ad click records, each stamped with its local creation time. Each writable
 * open turns on foreign keys and deletes records older than three days, so only recent clicks
 * remain.
 */
package com.raltalia.xiaoyi

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Schema version is 1 and onUpgrade does nothing, so raising the version changes no tables.
 */
class SQLiteDbHelper(context: Context) : SQLiteOpenHelper(context, "database.db", null, 1) {
    /**
     * 第一次使用数据库时调用
     *
     * @param db：创建数据库后，对数据库的操作
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table ADCLICK(id integer primary key autoincrement,clk integer not null,time datetime not null default (datetime('now','localtime')));")
    }

    /**
     * 升级数据库时调用,处理从数据库的迭代与升级
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        if (!db.isReadOnly) {
            // Enable foreign key constraints
            val foreign_key_constraints_cmd = String.format("PRAGMA foreign_keys = %s", "ON")
            try {
                db.execSQL(foreign_key_constraints_cmd)
            } catch (e: Exception) {
            }
            // Deletes rows stamped from 2000-01-01 up to three days ago in local time; since both
            // bounds come in datetime() text form, the text comparison orders them by time.
            db.execSQL("DELETE   from ADCLICK where time BETWEEN  '2000-01-01 00:00:00'  AND  datetime('now','localtime','-3 day')")
        }
    }
}
