/*
 * Context helpers that show toasts and read or set system screen brightness, which on API 23 and
 * later needs the user's write-settings grant.
 */
package com.ellavel.user.Utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

fun Context.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(this, text, duration).show()


/**
 * Below API 23 there is no separate grant, so this reports true.
 */
val Context.canWrite: Boolean get() = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) Settings.System.canWrite(this) else true

fun Context.allowWritePermission() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        // Opens the system grant screen for this package, so canWrite must be checked again
        // afterwards.
        startActivity(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:${packageName}")))
}

//Screen
var Context.brightness: Int
    get() = Settings.System.getInt(this.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
    set(value) {
        // Without the write-settings grant, this throws a SecurityException.
        Settings.System.putInt(this.contentResolver, Settings.System.SCREEN_BRIGHTNESS, value)
    }
