// Stand-in for the AirLocation library's NetworkUtil (mumayank, not served): whether a network is
// connected, from ConnectivityManager.
package mumayank.com.airlocationlibrary

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
