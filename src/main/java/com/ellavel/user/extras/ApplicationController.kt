/*
 * Sets up app-wide state: the default local Realm database in onCreate, and an activity lifecycle
 * callback registered when the base context is attached, before onCreate runs.
 */
package com.ellavel.user.extras

import android.app.Application
import android.content.Context

import io.realm.Realm
import io.realm.RealmConfiguration

class ApplicationController : Application() {

    override fun onCreate() {
        super.onCreate()

        // Realm must be initialised before any configuration is built.
        Realm.init(this)
        // If a schema change would need a migration, the stored database is deleted instead of
        // migrated.
        val config = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .name("ellavel.user.realm")
            .schemaVersion(0)
            .build()
        Realm.setDefaultConfiguration(config)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        val mLifecycleHandler = MyActivityLifeCycleCallback()
        registerActivityLifecycleCallbacks(mLifecycleHandler)
    }

    companion object{
        var dummy = "abcd"
    }

}
