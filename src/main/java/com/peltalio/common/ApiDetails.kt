/*
 * Builds every endpoint URL by appending a fixed path to a base. The base is read from the system
 * property when each ApiDetails is constructed, so a new instance picks up a base set later, as
 * the tests do.
 */
package com.peltalio.common

/**
 * Server addresses. The base URL comes from the system property "peltalio.base.url" and defaults
 * to the backend on this machine.
 */
class ApiDetails {
    /**
     * The base must end with a slash, since the paths are appended with none between: a base of
     * host/ gives host/api/login for LOGIN.
     */
    private val BASE_URL = System.getProperty("peltalio.base.url") ?: "http://localhost:8089/"
    private val API_URL = BASE_URL + "api/"

    val POST_METHOD = "POST"
    val GET_METHOD = "GET"
    /**
     * Images sit under the base itself, not under api/.
     */
    val IMAGE_BASE_URL = BASE_URL + "images/"

    val ADD_DEVICE_TOKEN = API_URL + "addDeviceToken"
    val GENERATE_AUTH_TOKEN = API_URL + "generateAuthToken"
    val APP_UPDATE_CHECK = API_URL + "appUpdateCheck"
    val LOGIN = API_URL + "login"
    val REGISTER = API_URL + "register"
    val GET_ACCOUNT_DETAILS = API_URL + "getAccountDetails"
    val GET_CATEGORIES = API_URL + "getCategories"
    val GET_BANNER_IMAGE = API_URL + "getBannerImage"
    val GET_HOURLY_OFFERS = API_URL + "getHourlyOffers"
    val GET_DAILY_OFFERS = API_URL + "getDailyOffers"
    val GET_POPULAR_OFFERS = API_URL + "getPopularOffers"
    val GET_LATEST_OFFERS = API_URL + "getLatestOffers"
    val GET_TOP_STORES = API_URL + "getTopStores"
    val GET_OFFER_CATEGORIES = API_URL + "getOfferCategories"
    val GET_STORE_LOCATION = API_URL + "getStoreLocation"
    val GET_OFFER_DETAILS = API_URL + "getOfferDetails"
    val GET_STORE_DETAILS = API_URL + "getStoreDetails"
    val GET_STORE_UPDATE_EXP = API_URL + "storeUpdateExp"
    val GET_OFFER_RATING_UP = API_URL + "offerRatingUp"
    val GET_OFFER_RATING_DOWN = API_URL + "offerRatingDown"
}
