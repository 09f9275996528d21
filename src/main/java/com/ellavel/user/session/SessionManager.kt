/*
 * Keeps the app's per-user session state in one private SharedPreferences file, which is opened
 * when the object is built and written through one Editor that every setter reuses. Each setter
 * stages values on that editor and then flushes them, either with apply(), which updates memory at
 * once and writes to disk in the background, or with commit(), which blocks until the write ends.
 * Getters read straight from the preferences with a fallback default. Several getters bundle
 * related entries into a new HashMap keyed by the same strings used as preference keys.
 * createLoginSession opens the session, hasSession() reports it, and signOut() erases the whole
 * file.
 */
package com.ellavel.user.session

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * mContext is held for the object's whole life, because init and getApiHeader both use it.
 */
class SessionManager(var mContext: Context) {
    // Shared Preferences
    var mSharedPreferenceName = "pqdPickUpUser"
    /**
     * MODE_PRIVATE keeps the file private to the calling app.
     */
    var mSharedPreferenceMode = Context.MODE_PRIVATE
    /**
     * Every getter reads from this object. Values written with apply() show up here at once, even
     * before the disk write ends.
     */
    private val mSharedPreference: SharedPreferences
    /**
     * One editor serves every setter. Anything staged on it stays pending until some method calls
     * apply() or commit(), and that flush writes every staged edit, including edits made by other
     * methods.
     */
    private val mEditor: SharedPreferences.Editor

    /**
     * From here down, each string is a preference key. The getters that return maps use the same
     * string as the map key, so callers look up results with these fields. For example, after a
     * login, getUserDetails()[userName] gives the stored name.
     */
    val hasSession = "hasSession"
    val userName = "userName"
    val userEmailId = "userEmailId"
    /**
     * This field is private, so outside code cannot name it to index the map that getUserDetails
     * returns. getUserId() reads the same entry.
     */
    private val userId = "userId"
    val userImage = "userImage"
    val userCountryCode = "countryCode"
    val userMobileNumber = "userMobileNumber"
    val userReferralCode = "userReferralCode"
    val userDefaultCarCategory = "userDefaultCarCategory"
    val userGCMId = "userGCMId"
    val userAirship = "userAirship"
    val authKey = "authKey"
    val chatactivity_open = "chatactivity"
    val Selected_Helper = "selected_helper"

    val KEY_S3_BUCKET_NAME = "bucket_name"
    val KEY_S3_ACCESS_KEY = "access_key"
    val KEY_S3_SECRET_KEY = "secret_key"
    val KEY_PAYMENT_ID = "payment_id"
    val KEY_PAYMENT_TYPE = "payment_type"
    val KEY_CARD_NUMBER = "card_number"
    val KEY_EXPIRATION_DATE = "expiration_date"
    val KEY_CARD_TYPE = "card_type"
    val KEY_CARD_ID = "card_id"
    val KEY_IS_DEFAULT = "is_default"
    val KEY_TYPE = "type"
    val KEY_PAYPAL_ACCOUNT = "paypal_account"
    val KEY_CARD_IMAGE = "card_image"
    val KEY_PAYPAL_TOKEN = "_paypal_token"
    val KEY_PAYPAL_IS_DEFAULT = "paypal_is_default"
    val KEY_PAYPAL_TYPE = "paypal_type"
    val KEY_INCORRECT_OTP_COUNT = "incorrect_otp_count"
    val KEY_INCORRECT_OTP_TIME = "incorrect_otp_time"
    val KEY_INCORRECT_OTP_BLOCK_INTERVAL = "incorrect_otp_block_interval"
    val KEY_INCORRECT_OTP_Status = "incorrect_otp_status"
    val KEY_INCORRECT_OTP_NUMBER = "incorrect_otp_number"
    val KEY_TERMS_CONDITION = "terms_condition"
    val KEY_PRIVACY_POLICY = "privacy_policy"
    val KEY_CARD = "card"
    val KEY_PAYPAL = "paypal"
    val KEY_BALLON_SUGGESTION = "ballon_suggestion"
    val KEY_HELPER_SUGGESTION = "helper_suggestion"
    val KEY_HELPER_LONGEST_SIDE = "helper_longest_side"
    val KEY_HELPER_GIRTH = "helper_girth"
    val KEY_HELPER_WEIGHT = "helper_weight"
    val KEY_HELPER_AREAUNIT = "helper_areaunit"
    val KEY_HELPER_WEIGHTUNIT = "helper__weightunit"
    val KEY_HELPER_MAXITEM = "helper_maxitem"
    val KEY_HELPER_MAXROOM = "helper_maxroom"
    val KEY_HELPER_BALLOON = "maximum_balloon"
    val KEY_AVAILABILITY_STATUS = "availability_status"
    val KEY_LOADAGAIN = "loadagian"
    val KEY_FB_TOKEN = "fb_token"
    val KEY_FB_NAME = "fb_name"
    val KEY_FB_FIRST_NAME = "fb_fname"
    val KEY_FB_LAST_NAME = "fb_lname"
    val KEY_FB_EMAIL = "fb_email"
    val KEY_PLACE_SEARCH = "place_search_key"
    val applanguage = "appLanguage"
    val mulitbooking = "mulitbook"
    val KEY_CHAT_COUNT = "chat count"
    val KEY_COUPON_CODE_ID = "coupon_code_id"
    val KEY_COUPON_CODE = "coupon_code"
    val KEY_COUPON_CODE_TYPE = "coupon_code_type"
    val KEY_COUPON_CODE_VALUE = "coupon_code_value"
    val contactAddress = "contactAddress"
    val contactEmail = "contactEmail"
    val contactMobileNumber = "contactMobileNumber"
    val siteUrl = "siteUrl"
    val xmppHostName = "xmppHostName"
    val xmppHostAddress = "xmppHostAddress"
    val facebookId = "facebookId"
    val gPlusId = "gPlusId"
    val currencyCode = "currencyCode"
    val walletBalance = "walletBalance"
    val xmppUserId = "xmppUserId"
    val xmppPassword = "xmppPassword"
    /**
     * These keys are var. Assigning a new value sends later reads and writes to a different entry,
     * and data already stored under the old key stays where it is.
     */
    var addedItemDetails = "addedItemDetails"
    var addedItemDescription = "addedItemDescription"
    var addedAdditionalEquipments = "addedAdditionalEquipments"
    var helperCount = "helperCount"
    var vehicleId = "vehicleId"
    var selectedPaymentMode = "paymentMode"
    /**
     * Only setTimerPageRunning and isTimerPageRunning touch this key.
     */
    private val timerPageRunning  = "timerPageRunning"

    /**
     * This map lives only in memory on this instance and never goes into the preferences file.
     * signOut does not clear it, and each SessionManager has its own map.
     */
    var timerPageInstance: HashMap<String,Activity> = HashMap<String,Activity>()

   var fromFreeEstimate = "fromFreeEstimate"
    var userProfilePic = "userProfilePic"

    // Constructor
    init {
        // Android caches SharedPreferences by name within a process, so separate SessionManager
        // objects built with the same name see and change the same data.
        mSharedPreference = mContext.getSharedPreferences(mSharedPreferenceName, mSharedPreferenceMode)
        // edit() is called only once, so all later puts, clear() calls and flushes act on this one
        // editor.
        mEditor = mSharedPreference.edit()
    }

    /**
     * Update user mobile number and Country code
     * @param number - User entered mobile number
     * @param code - User entered country code
     */
    fun setMobileNumberAndCode(number: String, code: String) {
        // Both values replace the ones createLoginSession stored, and one apply() writes them
        // together.
        mEditor.putString(userCountryCode, code)
        mEditor.putString(userMobileNumber, number)
        mEditor.apply()
    }

    fun setSelectedHelper(status: String) {
        mEditor.putString(Selected_Helper, status)
        mEditor.apply()
    }

    fun getSelectedHelper(): String {
        // Returns "" until setSelectedHelper has been called.
        return mSharedPreference.getString(Selected_Helper, "")
    }

    fun setChatActivityStatus(status: String) {
        mEditor.putString(chatactivity_open, status)
        mEditor.apply()
    }

    /**
     * The getter reads the preferences again on every access, so it always shows the latest
     * setChatActivityStatus value.
     */
    val chatActivitystatus: String get() {
        return mSharedPreference.getString(chatactivity_open, "")
    }

    /**
     * Create login session
     * @param emailId - User emailId
     * @param userId - User id
     * @param userName - User Name
     * @param userImage - User Profile Image
     * @param countryCode - User Country Code
     * @param mobileNumber - User Mobile Number
     * @param referralCode - User Referral Code
     * @param defaultCategory - User Default Category
     * @param gcmID - User Device GCM Registration Token
     */
    fun createLoginSession(emailId: String, userId: String, userName: String, userImage: String, countryCode: String, mobileNumber: String, referralCode: String, defaultCategory: String, gcmID: String) {
        // Storing login value as TRUE
        mEditor.putBoolean(hasSession, true)

        // Storing name in pref
        mEditor.putString(this.userName, userName)

        // Storing email in pref
        mEditor.putString(userEmailId, emailId)

        // Storing user id in pref
        mEditor.putString(this@SessionManager.userId, userId)

        // Storing image in pref
        mEditor.putString(this@SessionManager.userImage, userImage)

        // Storing country code in pref
        mEditor.putString(userCountryCode, countryCode)

        // Storing mobile number in pref
        mEditor.putString(userMobileNumber, mobileNumber)

        // Storing user referral code in pref
        mEditor.putString(userReferralCode, referralCode)

        // Storing user GCMID in pref
        mEditor.putString(userGCMId, gcmID)

        // One apply() writes all nine entries as a single batch, so hasSession is never saved as
        // true without the profile values next to it. The gcmID stored here uses the same entry
        // that setGcmId later replaces and that getApiHeader sends as apptoken.
        mEditor.apply()
    }

    /**
     * Update user GCMId in shared preference
     * @param gcm_id - User GCMID
     */
    fun setGcmId(gcm_id: String) {
        // This value goes out as the apptoken header in getApiHeader.
        mEditor.putString(userGCMId, gcm_id)
        mEditor.apply()
    }

    fun setAirshipId(airship_id: String) {
        // This value goes out as the Channelid header in getApiHeader.
        mEditor.putString(userAirship, airship_id)
        mEditor.apply()
    }

    /**
     * Get user account details
     * @return Hashmap which contains user profile details
     */
    fun getUserDetails(): HashMap<String, String> {
        // hashMap - User details
        val hashMap = HashMap<String, String>()

        // Get user Name from pref
        hashMap.put(userName, mSharedPreference.getString(userName, ""))

        // Get user Email Id from pref
        hashMap.put(userEmailId, mSharedPreference.getString(userEmailId, ""))

        // Get user Id from pref
        hashMap.put(userId, mSharedPreference.getString(userId, ""))

        // Get user Image from pref
        hashMap.put(userImage, mSharedPreference.getString(userImage, ""))

        // Get user Country Code from pref
        hashMap.put(userCountryCode, mSharedPreference.getString(userCountryCode, ""))

        // Get user Mobile Number from pref
        hashMap.put(userMobileNumber, mSharedPreference.getString(userMobileNumber, ""))

        // Get user Referral Code from pref
        hashMap.put(userReferralCode, mSharedPreference.getString(userReferralCode, ""))

        // The map holds seven entries; hasSession and userGCMId are left out. Any entry never
        // stored maps to "". For example, before any login, the userName entry gives "".
        return hashMap
    }

    /**
     * Update auth key in preference
     * @param authKey - User auth key
     */
    fun setAuthKey(authKey: String) {
        // getApiHeader sends this value as Authkey. createLoginSession does not store it, so
        // headers carry an empty Authkey until this method has been called.
        mEditor.putString(this@SessionManager.authKey, authKey)
        mEditor.apply()
    }

    /**
     * Get Header for API calls
     * @return Hashmap which contains required Api header
     */
    fun getApiHeader(): HashMap<String, String> {
        // A new LanguageSessionManager is built on every call. The applanguage header comes from
        // it, not from this class's applanguage entry.
        val languageSessionManager = LanguageSessionManager(mContext)

        // A fresh map is built on each call. Stored entries fill the header values, and any that
        // are missing become "". For example, before login both Authkey and userid are sent as "".
        val hashMap = HashMap<String, String>()
        hashMap.put("Authkey", mSharedPreference.getString(authKey, ""))
        // isapplication and apptype are fixed values, not read from storage.
        hashMap.put("isapplication", "1")
        hashMap.put("applanguage", languageSessionManager.getAppLanguage())
        hashMap.put("apptype", "android")
        hashMap.put("userid", mSharedPreference.getString(userId, ""))
        hashMap.put("apptoken", mSharedPreference.getString(userGCMId, ""))
        hashMap.put("Channelid", mSharedPreference.getString(userAirship, ""))
        Log.e("header gcm id", mSharedPreference.getString(userGCMId, ""))
        return hashMap
    }

    /**
     * Check users existed session
     * @return sessionStatus - True or False
     */
    fun hasSession(): Boolean {
        // This is false until createLoginSession runs. It turns false again after signOut, because
        // clear() removes the key and the default applies.
        return mSharedPreference.getBoolean(hasSession, false)
    }

    fun getUserId(): String {
        // Returns the id stored by createLoginSession, or "" if none.
        return mSharedPreference.getString(userId, "")
    }

    fun getXmppHost(): String {
        // Reads only the host name; getXmppDetails also returns the address.
        return mSharedPreference.getString(xmppHostName, "")
    }

    /**
     * Update Contact Details
     * @param email - Contact Email Id
     * @param address - Contact Address
     * @param mobileNumber - Contact Mobile Number
     * @param siteUrl - Site Url
     */
    fun setContactDetails(email: String, address: String, mobileNumber: String, siteUrl: String) {
        // All four contact entries are flushed together by one apply().
        mEditor.putString(contactAddress, address)
        mEditor.putString(contactEmail, email)
        mEditor.putString(contactMobileNumber, mobileNumber)
        mEditor.putString(this@SessionManager.siteUrl, siteUrl)
        mEditor.apply()
    }

    /**
     * Get contact details
     * @return hashmap which contains contact details
     */
    fun getContactDetails(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()

        // The map keys match the keys passed to setContactDetails, so callers index the result
        // with contactAddress, contactEmail, contactMobileNumber and siteUrl.
        hashMap.put(contactAddress, mSharedPreference.getString(contactAddress, ""))
        hashMap.put(contactEmail, mSharedPreference.getString(contactEmail, ""))
        hashMap.put(contactMobileNumber, mSharedPreference.getString(contactMobileNumber, ""))
        hashMap.put(siteUrl, mSharedPreference.getString(siteUrl, ""))

        return hashMap
    }

    /**
     * Update Xmpp Host details
     * @param xmppHostName - Xmpp Host Name
     * @param xmppHostAddress - Xmpp Host Address
     */
    fun setXmppDetails(xmppHostName: String, xmppHostAddress: String) {
        // Both host entries are written in one batch, and getXmppHost and getXmppDetails read them
        // back.
        mEditor.putString(this@SessionManager.xmppHostName, xmppHostName)
        mEditor.putString(this@SessionManager.xmppHostAddress, xmppHostAddress)
        mEditor.apply()
    }

    /**
     * Get Xmpp Host Details
     * @return hashmap which contains Xmpp Host details
     */
    fun getXmppDetails(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()

        // Each call builds a new two-entry map; a missing entry gives "".
        hashMap.put(xmppHostName, mSharedPreference.getString(xmppHostName, ""))
        hashMap.put(xmppHostAddress, mSharedPreference.getString(xmppHostAddress, ""))

        return hashMap
    }

    /**
     * Stored application selected language name in shared preference
     * @param language - Users selected lanugage name
     */
    fun setAppLanguage(language: String) {
        // getAppLanguage reads this value back.
        mEditor.putString(applanguage, language)
        mEditor.apply()
    }

    /**
     * Get stored application selected language
     * @return languagename
     */
    fun getAppLanguage(): String {
        // Returns "en" when nothing has been stored. That includes the time right after signOut,
        // because clear() also removes this entry.
        return mSharedPreference.getString(applanguage, "en")
    }

    /**
     * Update default car category id
     * @param userDefaultCarCategory - User default car category id
     */
    fun setDefaultCarCategory(userDefaultCarCategory: String) {
        // This is the same entry getDefaultCarCategory reads.
        mEditor.putString(this.userDefaultCarCategory, userDefaultCarCategory)
        mEditor.apply()
    }

    /**
     * Get default car category id
     * @return user default car category
     */
    fun getDefaultCarCategory(): String {
        // Returns "" until setDefaultCarCategory has been called.
        return mSharedPreference.getString(userDefaultCarCategory, "")
    }

    /**
     * Update social id
     * @param facebookId - Users Facebook Id
     * @param gPlusId - Users google plus id
     */
    fun setSocialId(facebookId: String, gPlusId: String) {
        // Both ids are written under the keys facebookId and gPlusId, and getWalletDetails and the
        // other getters here do not read them.
        mEditor.putString(this.facebookId, facebookId)
        mEditor.putString(this.gPlusId, gPlusId)
        mEditor.apply()
    }

    /**
     * Update users wallet balance
     * @param currencyCode - Users mobile currency Code
     * @param walletBalance - Users currency amount
     */
    fun setWalletDetails(currencyCode: String, walletBalance: String) {
        // The currency and balance are kept as strings, exactly as passed in. No number parsing
        // happens here.
        mEditor.putString(this@SessionManager.currencyCode, currencyCode)
        mEditor.putString(this@SessionManager.walletBalance, walletBalance)
        mEditor.apply()
    }

    /**
     * Get wallet Details
     * @return hashmap which contains user wallet details
     */
    fun getWalletDetails(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()

        // The map keys are currencyCode and walletBalance; a missing value gives "".
        hashMap.put(currencyCode, mSharedPreference.getString(currencyCode, ""))
        hashMap.put(walletBalance, mSharedPreference.getString(walletBalance, ""))

        return hashMap
    }

    /**
     * Update Xmpp Credentials
     * @param userId - Xmpp user id
     * @param password - Xmpp users password
     */
    fun setXmppCredentials(userId: String, password: String) {
        // The user id and password are written in one batch under xmppUserId and xmppPassword.
        mEditor.putString(xmppUserId, userId)
        mEditor.putString(xmppPassword, password)
        mEditor.apply()
    }

    /**
     * Get Xmpp Credentials
     * @return hashmap which contains Xmpp Credentials
     */
    fun getXmppCredentials(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()

        // Each call builds a new two-entry map; any missing value gives "".
        hashMap.put(xmppUserId, mSharedPreference.getString(xmppUserId, ""))
        hashMap.put(xmppPassword, mSharedPreference.getString(xmppPassword, ""))

        return hashMap
    }

    /**
     * Update user selected item details
     * @param itemDetails - Users selected item details
     * @param description - Users selected item description
     */
    fun setItemDetails(itemDetails: String, description: String) {
        // Both item values are written together, and getItemDetails reads them back.
        mEditor.putString(addedItemDetails, itemDetails)
        mEditor.putString(addedItemDescription, description)
        mEditor.apply()
    }

    /**
     * Get Item details
     * @return hashmap which contains item details
     */
    fun getItemDetails(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()

        // The map keys are addedItemDetails and addedItemDescription.
        hashMap.put(addedItemDetails, mSharedPreference.getString(addedItemDetails, ""))
        hashMap.put(addedItemDescription, mSharedPreference.getString(addedItemDescription, ""))

        return hashMap
    }

    /**
     * Update user selected additional equipments detail
     * @param additionalEquipments - Users added additional equipments details
     */
    fun setAdditionalEquipmentsDetail(additionalEquipments: String) {
        // This is the same entry that clearItemAndEquipmentsDetailsAndHelperCount resets to "".
        mEditor.putString(addedAdditionalEquipments, additionalEquipments)
        mEditor.apply()
    }

    /**
     * Get Users added additional equipments detail
     * @return Users additional equipment details
     */
    fun getAdditionalEquipmentsDetail(): String {
        // Returns "" when unset or after the clear method has run.
        return mSharedPreference.getString(addedAdditionalEquipments, "")
    }

    /**
     * Clear added item details
     */
    fun clearItemAndEquipmentsDetailsAndHelperCount() {
        // The entries are overwritten with "" rather than removed, so getters with other defaults
        // see "". For example, after this call getHelpersCount returns "", not "0".
        mEditor.putString(addedAdditionalEquipments, "")
        mEditor.putString(addedItemDetails, "")
        mEditor.putString(helperCount, "")
        mEditor.putString(addedItemDescription, "")
        mEditor.putString(helperCount, "")
        mEditor.putString(vehicleId, "")
        mEditor.apply()
    }

    /**
     * Update users selected helpers details
     */
    fun setHelpersCount(helperCount: String, vehicleId: String) {
        // The count and the vehicle id are stored together. getHelpersCount and
        // getHelpersCountCategoryId read them back.
        mEditor.putString(this@SessionManager.helperCount, helperCount)
        mEditor.putString(this@SessionManager.vehicleId, vehicleId)
        mEditor.apply()
    }

    /**
     * Get users selected helpers count
     * @return helpers count
     */
    fun getHelpersCount(): String {
        // The "0" default applies only when the entry was never written. After
        // setHelpersCount("2", ...) this returns "2", and after the clear method it returns "".
        return mSharedPreference.getString(helperCount, "0")
    }

    /**
     * Get users selected helpers vehicle id
     * @return helpers vehicle id
     */
    fun getHelpersCountCategoryId(): String {
        // Reads the vehicleId stored by setHelpersCount.
        return mSharedPreference.getString(vehicleId, "")
    }

    /**
     * Update payment mode selection
     * @param mode - User selected payment mode
     */
    fun updatePaymentMode(mode: String) {
        // getPaymentMode reads this value back.
        mEditor.putString(selectedPaymentMode, mode)
        mEditor.apply()
    }

    /**
     * Get User selected payment mode
     * @return user selected payment mode
     */
    fun getPaymentMode(): String {
        // Returns "" until updatePaymentMode has been called.
        return mSharedPreference.getString(selectedPaymentMode, "")
    }

    /**
     * Get User mobile number
     */
    val mobileNumber: String get() {
        // Reads the same entry that createLoginSession and setMobileNumberAndCode write.
        return mSharedPreference.getString(userMobileNumber, "")
    }

    /**
     * Get User country code
     */
    fun getCountryCode(): String {
        // Reads the same entry that createLoginSession and setMobileNumberAndCode write.
        return mSharedPreference.getString(userCountryCode, "")
    }

    /**
     * Get User Name
     */
    fun getUserNameVal(): String {
        // Reads the entry written by createLoginSession or setUserName.
        return mSharedPreference.getString(userName, "")
    }


    /**
     * This is a fixed value of 10; it does not read the preferences.
     */
    fun getRetryCount(): Int = 10

    /**
     * Clear session details
     */
    fun signOut() {
        // Clearing all data from Shared Preferences
        mEditor.clear()
        // This removes every key in the file, including language, contact, terms and OTP entries,
        // not only login data. Android applies clear() before other edits staged on the same
        // editor, so puts staged earlier and not yet flushed survive.
        mEditor.apply()
    }

    fun setTimerPageRunning(isRunning:Boolean){
        // Stored as a boolean. isTimerPageRunning reads it with a default of false.
        mEditor.putBoolean(timerPageRunning,isRunning)
        mEditor.apply()
    }
   fun isTimerPageRunning():Boolean{
        return mSharedPreference.getBoolean(timerPageRunning,false)
    }

    fun setTimerPageInstance(timePageInstance:Activity){
        // The map key is always the same fixed string, so each call replaces the Activity stored
        // by the previous call.
        timerPageInstance.put("timePageInstance",timePageInstance)
    }
    fun getTimerPageInstance_2():String{
        return mSharedPreference.getString("","")
    }

    fun setFromFreeEstimate(isFromFreeEstimate:Boolean){
        // isFromFreeEstimate reads this back, and gives false when unset.
        mEditor.putBoolean(fromFreeEstimate,isFromFreeEstimate)
        mEditor.apply()
    }
    fun isFromFreeEstimate():Boolean{
        return mSharedPreference.getBoolean(fromFreeEstimate,false)
    }

    fun setUserProfileImage(url:String){
        // This entry is separate from userImage, which createLoginSession writes.
        mEditor.putString(userProfilePic,url)
        mEditor.apply()
    }
    fun getUserProfileImage():String{
        return mSharedPreference.getString(userProfilePic,"")
    }
    fun setUserName(userName: String){
        // Rewrites the name that createLoginSession stored, and getUserNameVal reads it back.
        mEditor.putString(this.userName,userName)
        mEditor.apply()
    }

   fun set(string: String) {
        mEditor.putString("", "")
        mEditor.apply()
    }

    fun get(): String {
        return mSharedPreference.getString("","")

    }

    fun setS3Info(str_s3_bucket_name: String, str_s3_access_key: String, str_s3_secret_key: String) {
        mEditor.putString(KEY_S3_BUCKET_NAME, str_s3_bucket_name)
        mEditor.putString(KEY_S3_ACCESS_KEY, str_s3_access_key)
        mEditor.putString(KEY_S3_SECRET_KEY, str_s3_secret_key)
        // commit() writes synchronously on the calling thread. Its boolean result is not used.
        mEditor.commit()
    }

    fun getKeyS3BucketName(): String? {
        return mSharedPreference.getString(KEY_S3_BUCKET_NAME, "")
    }

    fun getKeyS3AccessKey(): String? {
        return mSharedPreference.getString(KEY_S3_ACCESS_KEY, "")
    }

    fun getKeyS3SecretKey(): String? {
        return mSharedPreference.getString(KEY_S3_SECRET_KEY, "")
    }

    /**
     * The termsCondition and privacyPolicy properties read these two values back.
     */
    fun setTermsConditionInfo(terms_condition: String, privacy_policy: String) {
        mEditor.putString(KEY_TERMS_CONDITION, terms_condition)
        mEditor.putString(KEY_PRIVACY_POLICY, privacy_policy)
        mEditor.commit()
    }

    /**
     * getPlaceSearchKey reads this value back.
     */
    fun setPlaceSearchKey(key: String) {
        mEditor.putString(KEY_PLACE_SEARCH, key)
        mEditor.commit()
    }

    /**
     * paymentId and getPaymentType read these values back.
     */
    fun setDefaultPayment(payment_id: String, payment_type: String) {
        mEditor.putString(KEY_PAYMENT_ID, payment_id)
        mEditor.putString(KEY_PAYMENT_TYPE, payment_type)
        mEditor.commit()
    }

    /**
     * All six values are written in one commit. Only the card type, number and image are read back
     * by getters in this class.
     */
    fun setDefaultCardDetails(card_number: String, card_type: String, image: String, card_id: String, is_default: String, type: String) {
        mEditor.putString(KEY_CARD_NUMBER, card_number)
        mEditor.putString(KEY_CARD_TYPE, card_type)
        mEditor.putString(KEY_CARD_IMAGE, image)
        mEditor.putString(KEY_CARD_ID, card_id)
        mEditor.putString(KEY_IS_DEFAULT, is_default)
        mEditor.putString(KEY_TYPE, type)
        mEditor.commit()
    }

    /**
     * The paymentMethodsAvail property reads both values back.
     */
    fun setPaymentMethodsAvail(card: String, paypal: String) {
        mEditor.putString(KEY_CARD, card)
        mEditor.putString(KEY_PAYPAL, paypal)
        mEditor.commit()
    }

    /**
     * A new map is built on each access, keyed by KEY_CARD and KEY_PAYPAL.
     */
    val paymentMethodsAvail: HashMap<String, String> get() {
        val hashMap = HashMap<String, String>()
        hashMap.put(KEY_CARD, mSharedPreference.getString(KEY_CARD, ""))
        hashMap.put(KEY_PAYPAL, mSharedPreference.getString(KEY_PAYPAL, ""))
        return hashMap
    }

    fun getPlaceSearchKey(): String? {
        return mSharedPreference.getString(KEY_PLACE_SEARCH, "")
    }

    val paymentId: String? get() {
        return mSharedPreference.getString(KEY_PAYMENT_ID, "")
    }

    fun getPaymentType(): String? {
        return mSharedPreference.getString(KEY_PAYMENT_TYPE, "")
    }

    fun getCardType(): String? {
        return mSharedPreference.getString(KEY_CARD_TYPE, "")
    }

    fun getCardNumber(): String? {
        return mSharedPreference.getString(KEY_CARD_NUMBER, "")
    }

    fun getCardImage(): String? {
        return mSharedPreference.getString(KEY_CARD_IMAGE, "")
    }

    fun setIncorrectOtpCount(count: Int) {
        // Stored as an int. getIncorrectOtpCount returns 0 when unset.
        mEditor.putInt(KEY_INCORRECT_OTP_COUNT, count)
        mEditor.commit()
    }

    fun setIncorrectOtpStatus(status: Int) {
        // Stored as an int. getIncorrectOtpStatus returns 0 when unset.
        mEditor.putInt(KEY_INCORRECT_OTP_Status, status)
        mEditor.commit()
    }

    /**
     * The time string, the block interval and the number are committed together.
     * getIncorrectOtpTime, getIncorrectOtpBlockInterval and getIncorrectOtpNumber read them back.
     */
    fun setIncorrectOtpTime(time: String, block_interval: Int, number: String) {
        mEditor.putString(KEY_INCORRECT_OTP_TIME, time)
        mEditor.putInt(KEY_INCORRECT_OTP_BLOCK_INTERVAL, block_interval)
        mEditor.putString(KEY_INCORRECT_OTP_NUMBER, number)
        mEditor.commit()
    }

    /**
     * The response string is stored exactly as given; getHelpersSuggestion returns it.
     */
    fun setHelperSuggestion(response: String) {
        mEditor.putString(KEY_HELPER_SUGGESTION, response)
        mEditor.commit()
    }

    /**
     * The response string is stored exactly as given; geBallonSuggestion returns it.
     */
    fun setBallonSuggestion(response: String) {
        mEditor.putString(KEY_BALLON_SUGGESTION, response)
        mEditor.commit()
    }

    /**
     * Parameters are positional and their order differs from the write order. For example, the
     * first argument goes to KEY_HELPER_GIRTH, and longest_side is the seventh argument.
     */
    fun setHelperSuggestionInfo(girth: String, weight: String, areaunit: String, weightunit: String, maxitem: String, maxroom: String, longest_side: String, maximum_balloon: String) {
        mEditor.putString(KEY_HELPER_LONGEST_SIDE, longest_side)
        mEditor.putString(KEY_HELPER_GIRTH, girth)
        mEditor.putString(KEY_HELPER_WEIGHT, weight)
        mEditor.putString(KEY_HELPER_AREAUNIT, areaunit)
        mEditor.putString(KEY_HELPER_WEIGHTUNIT, weightunit)
        mEditor.putString(KEY_HELPER_MAXITEM, maxitem)
        mEditor.putString(KEY_HELPER_MAXROOM, maxroom)
        mEditor.putString(KEY_HELPER_BALLOON, maximum_balloon)
        mEditor.commit()
    }

    fun setFbLoginInfo(fb_token: String, name: String, fname: String, lname: String, email: String) {
        // All five values are written in one commit, and the fbLoginInfo property reads them back.
        mEditor.putString(KEY_FB_TOKEN, fb_token)
        mEditor.putString(KEY_FB_NAME, name)
        mEditor.putString(KEY_FB_FIRST_NAME, fname)
        mEditor.putString(KEY_FB_LAST_NAME, lname)
        mEditor.putString(KEY_FB_EMAIL, email)
        mEditor.commit()
    }

    fun setSelectedCouponCode(coupon_code_id: String, coupon_code: String, coupon_type: String, coupon_value: String) {
        // All four coupon values are written in one commit, and getCouponCodeId and the three
        // getters after it read them back.
        mEditor.putString(KEY_COUPON_CODE_ID, coupon_code_id)
        mEditor.putString(KEY_COUPON_CODE, coupon_code)
        mEditor.putString(KEY_COUPON_CODE_TYPE, coupon_type)
        mEditor.putString(KEY_COUPON_CODE_VALUE, coupon_value)
        mEditor.commit()
    }

    fun updateAvailabilityState(isAvailable: Boolean) {
        // Stored as a boolean. getAvailabilityState returns false when unset.
        mEditor.putBoolean(KEY_AVAILABILITY_STATUS, isAvailable)
        mEditor.commit()
    }

    fun loadagain(loadme: String) {
        // getloadagain reads this string back.
        mEditor.putString(KEY_LOADAGAIN, loadme)
        mEditor.commit()
    }

    fun getloadagain(): String {
        // Returns "" until loadagain has been called.
        return mSharedPreference.getString(KEY_LOADAGAIN, "")
    }

    /**
     * A new five-entry map is built on each access; any missing value gives "".
     */
    val fbLoginInfo: HashMap<String, String> get() {
        val user = HashMap<String, String>()
        user.put(KEY_FB_TOKEN, mSharedPreference.getString(KEY_FB_TOKEN, ""))
        user.put(KEY_FB_NAME, mSharedPreference.getString(KEY_FB_NAME, ""))
        user.put(KEY_FB_FIRST_NAME, mSharedPreference.getString(KEY_FB_FIRST_NAME, ""))
        user.put(KEY_FB_LAST_NAME, mSharedPreference.getString(KEY_FB_LAST_NAME, ""))
        user.put(KEY_FB_EMAIL, mSharedPreference.getString(KEY_FB_EMAIL, ""))
        return user
    }

    /**
     * A new eight-entry map is built on each call. Its keys are the KEY_HELPER_ constants written
     * by setHelperSuggestionInfo.
     */
    fun getHelperSuggestionInfo(): HashMap<String, String> {
        val hashMap = HashMap<String, String>()
        hashMap.put(KEY_HELPER_LONGEST_SIDE, mSharedPreference.getString(KEY_HELPER_LONGEST_SIDE, ""))
        hashMap.put(KEY_HELPER_GIRTH, mSharedPreference.getString(KEY_HELPER_GIRTH, ""))
        hashMap.put(KEY_HELPER_WEIGHT, mSharedPreference.getString(KEY_HELPER_WEIGHT, ""))
        hashMap.put(KEY_HELPER_AREAUNIT, mSharedPreference.getString(KEY_HELPER_AREAUNIT, ""))
        hashMap.put(KEY_HELPER_WEIGHTUNIT, mSharedPreference.getString(KEY_HELPER_WEIGHTUNIT, ""))
        hashMap.put(KEY_HELPER_MAXITEM, mSharedPreference.getString(KEY_HELPER_MAXITEM, ""))
        hashMap.put(KEY_HELPER_MAXROOM, mSharedPreference.getString(KEY_HELPER_MAXROOM, ""))
        hashMap.put(KEY_HELPER_BALLOON, mSharedPreference.getString(KEY_HELPER_BALLOON, ""))
        return hashMap
    }

    fun getIncorrectOtpCount(): Int? {
        // getInt always returns a value, so the result is never null; it is 0 when unset.
        return mSharedPreference.getInt(KEY_INCORRECT_OTP_COUNT, 0)
    }

    fun getIncorrectOtpTime(): String? {
        return mSharedPreference.getString(KEY_INCORRECT_OTP_TIME, "")
    }

    fun getIncorrectOtpBlockInterval(): Int? {
        // Returns 0 when setIncorrectOtpTime has not run since the last signOut.
        return mSharedPreference.getInt(KEY_INCORRECT_OTP_BLOCK_INTERVAL, 0)
    }


    fun getIncorrectOtpStatus(): Int? {
        // Returns 0 when unset, and never null.
        return mSharedPreference.getInt(KEY_INCORRECT_OTP_Status, 0)
    }

    fun getIncorrectOtpNumber(): String? {
        // Returns the number stored by setIncorrectOtpTime, or "".
        return mSharedPreference.getString(KEY_INCORRECT_OTP_NUMBER, "")
    }

    val termsCondition: String? get() {
        // Returns the value stored by setTermsConditionInfo, or "".
        return mSharedPreference.getString(KEY_TERMS_CONDITION, "")
    }

    val privacyPolicy: String? get() {
        // Returns the value stored by setTermsConditionInfo, or "".
        return mSharedPreference.getString(KEY_PRIVACY_POLICY, "")
    }

    fun getHelpersSuggestion(): String? {
        return mSharedPreference.getString(KEY_HELPER_SUGGESTION, "")
    }

    fun geBallonSuggestion(): String? {
        return mSharedPreference.getString(KEY_BALLON_SUGGESTION, "")
    }

    fun getAvailabilityState(): Boolean? {
        // Returns false until updateAvailabilityState has been called, and never null.
        return mSharedPreference.getBoolean(KEY_AVAILABILITY_STATUS, false)
    }

    fun setmulitridestatus(status: String) {
        // The status is stored as a string under the mulitbooking key.
        mEditor.putString(mulitbooking, status)
        mEditor.commit()
    }

    fun getmulitridestatus(): String? {
        return mSharedPreference.getString(mulitbooking, "")
    }

    fun chatcount(count: String) {
        // The count is kept as a string, so callers must parse it to do arithmetic.
        mEditor.putString(KEY_CHAT_COUNT, count)
        mEditor.commit()
    }

    fun getchatcount(): String? {
        // Returns "" until chatcount has been called.
        return mSharedPreference.getString(KEY_CHAT_COUNT, "")
    }

    fun getCouponCodeId(): String? {
        // The coupon getters each read one value written by setSelectedCouponCode, and give ""
        // when unset.
        return mSharedPreference.getString(KEY_COUPON_CODE_ID, "")
    }

    fun getCouponCode(): String? {
        return mSharedPreference.getString(KEY_COUPON_CODE, "")
    }

    fun getCouponCodeType(): String? {
        return mSharedPreference.getString(KEY_COUPON_CODE_TYPE, "")
    }

    fun getCouponCodeValue(): String? {
        return mSharedPreference.getString(KEY_COUPON_CODE_VALUE, "")
    }
}
