/*
 * Hosts a SessionFragment in fragment_container. The fragment is added only if the container is
 * empty, so a fragment restored after the activity is recreated is not added a second time.
 */
package com.quanedex.xiaozhuo.ui.im.session

import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R

class SessionActivity : BaseActivity() {
    override fun initPage() {
        val fm = supportFragmentManager
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            val sessionFragment = SessionFragment()
            fm.beginTransaction()
                .add(R.id.fragment_container, sessionFragment)
                .commit()
        }
    }

    override fun getViewPage(): Int {
        return R.layout.session_activity
    }

    /**
     * No lifecycle observer is registered for this activity.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

}
