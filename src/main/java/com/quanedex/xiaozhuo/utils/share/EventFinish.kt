package com.quanedex.xiaozhuo.utils.share

/**
 * EventBus event telling the share panel (ActivityShareView) that sharing is over.
 */
class EventFinish(val event: Event) {
    enum class Event {
        SHARE_FINISH
    }
}
