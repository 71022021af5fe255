/*
 * Each invoke builds a new holder for lists of Message.
 */
package com.quanedex.xiaozhuo.ui.im.message

import androidx.lifecycle.MutableLiveData

private object MessagesProvider : Function0<MutableLiveData<List<Message>>> {
    /**
     * Seeding it with an empty ArrayList means reads return a list instead of null before any
     * update.
     */
    override fun invoke(): MutableLiveData<List<Message>> = MutableLiveData<List<Message>>(arrayListOf())
}
