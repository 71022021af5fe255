/*
 * Shows the push log held in the companion list, rebuilding the text on every resume so entries
 * added while away appear.
 */
package com.quanedex.xiaozhuo.xmpush

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.quanedex.xiaozhuo.R

import java.util.concurrent.CopyOnWriteArrayList

class XMPushActivity : AppCompatActivity() {

    private var mLogView: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_m_push)
        mLogView = findViewById(R.id.tv_xm_push_log)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        refreshLogInfo()
    }

    fun refreshLogInfo() {
        // Each entry ends with two newlines, so ["a","b"] becomes "a\n\nb\n\n"; an empty list
        // clears the text.
        var allLog = ""
        for (log in logList) {
            allLog = "$allLog$log\n\n"
        }
        mLogView?.text = allLog
    }

    companion object {
        /**
         * Iteration runs over a snapshot, so a write during refreshLogInfo cannot throw
         * ConcurrentModificationException.
         */
        var logList: List<String> = CopyOnWriteArrayList()
    }
}
