package com.ellavel.user.network.eventbus

/**
 * Result of one ApiHitIntentService call: the raw response body (or "failed") under the api_name
 * that asked for it.
 */
class IntentServiceResult(val result: Int, val resultValue: String, val apiName: String)
