package com.ellavel.user.network.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * The bus ApiHitIntentService posts its results on: the default EventBus, which the screens
 * register on.
 */
object GlobalEventBus {

    fun getBus(): EventBus = EventBus.getDefault()
}
