package com.peltalio.common

/**
 * Server addresses. The base URL comes from the system property "peltalio.base.url" and defaults
 * to the backend on this machine. Callers read the values both as fields and as getX() methods.
 */
class ApiDetails {
    private val BASE_URL = System.getProperty("peltalio.base.url") ?: "http://localhost:8089/"
    private val API_URL = BASE_URL + "api/"

    @JvmField val POST_METHOD = "POST"
    @JvmField val GET_METHOD = "GET"
    @JvmField val IMAGE_BASE_URL = BASE_URL + "images/"

    @JvmField val ADD_DEVICE_TOKEN = API_URL + "addDeviceToken"
    @JvmField val GENERATE_AUTH_TOKEN = API_URL + "generateAuthToken"
    @JvmField val APP_UPDATE_CHECK = API_URL + "appUpdateCheck"
    @JvmField val LOGIN = API_URL + "login"
    @JvmField val REGISTER = API_URL + "register"
    @JvmField val GET_ACCOUNT_DETAILS = API_URL + "getAccountDetails"
    @JvmField val GET_CATEGORIES = API_URL + "getCategories"
    @JvmField val GET_BANNER_IMAGE = API_URL + "getBannerImage"
    @JvmField val GET_HOURLY_OFFERS = API_URL + "getHourlyOffers"
    @JvmField val GET_DAILY_OFFERS = API_URL + "getDailyOffers"
    @JvmField val GET_POPULAR_OFFERS = API_URL + "getPopularOffers"
    @JvmField val GET_LATEST_OFFERS = API_URL + "getLatestOffers"
    @JvmField val GET_TOP_STORES = API_URL + "getTopStores"
    @JvmField val GET_OFFER_CATEGORIES = API_URL + "getOfferCategories"
    @JvmField val GET_STORE_Location = API_URL + "getStoreLocation"
    @JvmField val GET_OFFER_DETAILS = API_URL + "getOfferDetails"
    @JvmField val GET_STORE_DETAILS = API_URL + "getStoreDetails"
    @JvmField val GET_STORE_UPDATE_EXP = API_URL + "storeUpdateExp"
    @JvmField val GET_OFFER_RATING_UP = API_URL + "offerRatingUp"
    @JvmField val GET_OFFER_RATING_DOWN = API_URL + "offerRatingDown"

    fun getPOST_METHOD() = POST_METHOD
    fun getIMAGE_BASE_URL() = IMAGE_BASE_URL
    fun getGENERATE_AUTH_TOKEN() = GENERATE_AUTH_TOKEN
    fun getLOGIN() = LOGIN
    fun getREGISTER() = REGISTER
    fun getGET_DAILY_OFFERS() = GET_DAILY_OFFERS
    fun getGET_POPULAR_OFFERS() = GET_POPULAR_OFFERS
    fun getGET_LATEST_OFFERS() = GET_LATEST_OFFERS
    fun getGET_TOP_STORES() = GET_TOP_STORES
    fun getGET_OFFER_CATEGORIES() = GET_OFFER_CATEGORIES
    fun getGET_OFFER_DETAILS() = GET_OFFER_DETAILS
    fun getGET_STORE_DETAILS() = GET_STORE_DETAILS
    fun getGET_STORE_UPDATE_EXP() = GET_STORE_UPDATE_EXP
    fun getGET_OFFER_RATING_UP() = GET_OFFER_RATING_UP
    fun getGET_OFFER_RATING_DOWN() = GET_OFFER_RATING_DOWN
}
