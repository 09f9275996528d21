package com.ellavel.user.extras

import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.PatternItem

/**
 * Stroke pattern of the route lines: dashes of 20 px with 10 px gaps.
 */
object DashedPolyLine {

    private const val PATTERN_DASH_LENGTH_PX = 20f
    private const val PATTERN_GAP_LENGTH_PX = 10f

    val PATTERN_POLYGON_ALPHA: List<PatternItem> = listOf(Dash(PATTERN_DASH_LENGTH_PX), Gap(PATTERN_GAP_LENGTH_PX))
}
