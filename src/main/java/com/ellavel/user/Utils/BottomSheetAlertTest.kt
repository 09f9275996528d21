/*
 * Only holds the Activity passed in, as the read-only mContext property.
 */
package com.ellavel.user.Utils

import android.app.Activity

class BottomSheetAlertTest(val mContext: Activity)
