package com.ellavel.user.locationutils

/**
 * Web Mercator tile math: the map is one square of tileSize * 2^level pixels at a zoom level.
 */
object TileSystem {

    private const val EARTH_RADIUS = 6378137.0
    private const val MIN_LATITUDE = -85.05112878
    private const val MAX_LATITUDE = 85.05112878

    /**
     * Pixel size of one map tile; 256 until set.
     */
    private var mTileSize = 256

    fun setTileSize(tileSize: Int) {
        mTileSize = tileSize
    }

    /**
     * Metres on the ground covered by one map pixel at this latitude and (fractional) zoom level.
     * Example: at the equator, zoom 0 and 256 px tiles, one pixel covers about 156543 m.
     */
    fun GroundResolution(latitude: Double, levelOfDetail: Double): Double {
        val clippedLatitude = Math.min(Math.max(latitude, MIN_LATITUDE), MAX_LATITUDE)
        return Math.cos(clippedLatitude * Math.PI / 180) * 2 * Math.PI * EARTH_RADIUS / mapSize(levelOfDetail)
    }

    private fun mapSize(levelOfDetail: Double): Double {
        return mTileSize * Math.pow(2.0, levelOfDetail)
    }
}
