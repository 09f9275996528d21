/*
 * Saves and reads the app's chosen language in a private shared-preferences file, one key only.
 */
package com.ellavel.user.session

import android.content.Context

class LanguageSessionManager(var mContext: Context) {

    private var mSharedPreferenceName = StringBuilder()
            .append("pdq_pickup").append("_").append("language")
            .toString()
    private var mSharedPreferenceMode = Context.MODE_PRIVATE
    private val mSharedPreference = mContext.getSharedPreferences(
            mSharedPreferenceName, mSharedPreferenceMode
    )
    /**
     * One editor is made with the object and reused by every setAppLanguage call.
     */
    private val mEditor = mSharedPreference.edit()

    private val applanguage = "appLanguage"

    fun setAppLanguage(language: String) {
        mEditor.putString(applanguage, language)
        // apply updates memory at once and writes to disk in the background.
        mEditor.apply()
    }

    fun getAppLanguage(): String {
        // Falls back to "en" when no language has been saved.
        return mSharedPreference.getString(applanguage, "en")
    }
}
