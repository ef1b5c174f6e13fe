// Stand-in for the app's own backend (its server cannot be had): the endpoints under /api/<name>.
// Each reply has the shape the app's parsers read; app-level errors are status_code other than
// "200" (the text), sent with HTTP 200.
package standin.backend

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class StandInApi(private val catalog: Catalog, private val state: State, private val changed: () -> Unit) {

    /** Endpoints that the app calls without an Authorization header. */
    val open = setOf("addDeviceToken", "generateAuthToken", "appUpdateCheck")

    val names = setOf(
        "addDeviceToken", "generateAuthToken", "appUpdateCheck", "login", "register", "getAccountDetails",
        "getCategories", "getBannerImage", "getHourlyOffers", "getDailyOffers", "getPopularOffers",
        "getLatestOffers", "getTopStores", "getOfferCategories", "getStoreLocation", "getOfferDetails",
        "getStoreDetails", "storeUpdateExp", "offerRatingUp", "offerRatingDown"
    )

    /** Runs one endpoint; issueToken hands out a new auth token (kept by the server). */
    fun call(name: String, p: JSONObject, now: Long, issueToken: () -> String): JSONObject = when (name) {
        "addDeviceToken" -> addDeviceToken(p)
        "generateAuthToken" -> generateAuthToken(p, issueToken)
        "appUpdateCheck" -> appUpdateCheck(p)
        "login" -> login(p)
        "register" -> register(p)
        "getAccountDetails" -> accountDetails(p)
        "getCategories" -> categories(p, now)
        "getBannerImage" -> banners(p)
        "getHourlyOffers" -> ok(offerList(activeOffersIn(p, now).filter { it.kind == "hourly" }.sortedBy { it.endHours }, now))
        "getDailyOffers" -> ok(offerList(activeOffersIn(p, now).filter { it.kind == "daily" }.sortedBy { it.endHours }, now))
        "getPopularOffers" -> ok(offerList(activeOffersIn(p, now).sortedWith(
            compareByDescending<Offer> { ups(it.id) }.thenBy { downs(it.id) }.thenBy { it.id }), now))
        "getLatestOffers" -> ok(offerList(activeOffersIn(p, now).sortedByDescending { it.startAt(now) }, now))
        "getTopStores" -> topStores(p, now)
        "getOfferCategories" -> offerCategories(p, now)
        "getStoreLocation" -> storeLocations(p)
        "getOfferDetails" -> offerDetails(p, now)
        "getStoreDetails" -> storeDetails(p)
        "storeUpdateExp" -> storeUpdateExp(p, now)
        "offerRatingUp" -> vote(p, 1)
        "offerRatingDown" -> vote(p, -1)
        else -> error("404", "Unknown endpoint")
    }

    // ---- devices, tokens, version -------------------------------------------------------------

    private fun addDeviceToken(p: JSONObject): JSONObject {
        val token = p.optString("device_token").trim()
        if (token.isEmpty()) return error("400", "device_token is required!")
        val device = state.devices.firstOrNull { it.deviceToken == token }
            ?: Device((state.nextDeviceId++).toString(), token, p.optString("device_type", "android"))
                .also { state.devices.add(it); changed() }
        return ok(JSONObject().put("user_device_token_id", device.id), "Device token added successfully!")
    }

    private fun generateAuthToken(p: JSONObject, issueToken: () -> String): JSONObject {
        val id = p.optString("user_device_token_id").trim()
        if (id.isEmpty() || state.devices.none { it.id == id })
            return error("404", "Unknown device, please register the device first!")
        return ok(JSONObject().put("token", issueToken()), "Token generated successfully!")
    }

    private fun appUpdateCheck(p: JSONObject): JSONObject {
        val version = p.optString("app_version").trim()
        if (version.isEmpty()) return error("400", "app_version is required!")
        val minimum = System.getProperty("standin.minAppVersion")?.trim()?.takeIf { it.isNotEmpty() }
            ?: catalog.minAppVersion
        val status = if (compareVersions(version, minimum) < 0) "1" else "0"
        return ok(JSONObject().put("status", status).put("min_app_version", minimum))
    }

    // ---- users ----------------------------------------------------------------------------------

    private fun userInfo(u: User) = JSONObject()
        .put("id", u.id).put("name", u.name).put("email", u.email)
        .put("mobile_number", u.mobile).put("user_type", u.userType)

    private fun login(p: JSONObject): JSONObject {
        val email = p.optString("email").trim()
        val password = p.optString("password")
        if (email.isEmpty() || password.isEmpty()) return error("400", "Email and password are required!")
        val user = state.users.firstOrNull { it.email.equals(email, true) && it.passwordHash == passwordHash(password) }
            ?: return error("400", "Invalid email or password!")
        return ok(JSONObject().put("user_info", JSONArray().put(userInfo(user))), "Login successful!")
    }

    private fun register(p: JSONObject): JSONObject {
        val name = p.optString("name").trim()
        val email = p.optString("email").trim()
        val mobile = p.optString("mobile_number").trim()
        val password = p.optString("password")
        if (name.isEmpty() || email.isEmpty() || mobile.isEmpty() || password.isEmpty())
            return error("400", "Name, email, mobile number and password are required!")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return error("400", "Please enter a valid email!")
        if (password.length < 6) return error("400", "Password must have at least 6 characters!")
        if (state.users.any { it.email.equals(email, true) }) return error("409", "Email already registered!")
        val user = User((state.nextUserId++).toString(), name, email, mobile, passwordHash(password), "user")
        state.users.add(user)
        changed()
        return ok(JSONObject().put("user_info", JSONArray().put(userInfo(user))), "Registered successfully!")
    }

    private fun accountDetails(p: JSONObject): JSONObject {
        val user = state.users.firstOrNull { it.id == p.optString("user_id").trim() }
            ?: return error("404", "No data found!")
        return ok(
            JSONArray().put(
                JSONObject().put("id", user.id).put("name", user.name).put("email", user.email)
                    .put("mobile_number", user.mobile).put("status", "1")
            )
        )
    }

    // ---- catalogue by location ----------------------------------------------------------------

    private fun location(p: JSONObject) = p.optString("location").trim()

    private fun storesIn(p: JSONObject): List<Store> {
        val location = location(p)
        return catalog.stores.filter { location.isNotEmpty() && it.location.trim().equals(location, true) }
    }

    private fun activeOffersIn(p: JSONObject, now: Long): List<Offer> {
        val storeIds = storesIn(p).map { it.id }.toSet()
        return catalog.offers.filter { it.storeId in storeIds && it.isActive(now) }
    }

    private fun categories(p: JSONObject, now: Long): JSONObject {
        val ids = activeOffersIn(p, now).flatMap { it.categoryIds }.toSet()
        val data = JSONArray()
        catalog.categories.filter { it.id in ids }.forEach {
            data.put(JSONObject().put("category_id", it.id).put("category_name", it.name).put("category_slug", it.slug))
        }
        return ok(data)
    }

    private fun banners(p: JSONObject): JSONObject {
        val storeIds = storesIn(p).map { it.id }.toSet()
        val data = JSONArray()
        catalog.banners.filter { it.storeId in storeIds }.forEach {
            data.put(
                JSONObject().put("banner_id", it.id).put("banner_lg_image", it.image)
                    .put("offer_id", it.offerId).put("store_id", it.storeId)
            )
        }
        return ok(data)
    }

    private fun offerList(offers: List<Offer>, now: Long): JSONArray {
        val data = JSONArray()
        offers.forEach { offer ->
            val store = catalog.store(offer.storeId)!!
            data.put(
                JSONObject().put("offer_id", offer.id).put("offer_title", offer.title)
                    .put("offer_image", JSONArray(offer.images))
                    .put("store_id", store.id).put("store_name", store.name).put("store_logo", store.logo)
                    .put("storeAvgExp", storeAvg(store.id))
                    .put("offer_start_date", localDate(offer.startAt(now)))
                    .put("offer_end_date", localDate(offer.endAt(now)))
            )
        }
        return data
    }

    private fun topStores(p: JSONObject, now: Long): JSONObject {
        val data = JSONArray()
        storesIn(p).sortedWith(compareByDescending<Store> { storeAvgValue(it.id) }.thenBy { it.name }).forEach { store ->
            val active = catalog.offers.filter { it.storeId == store.id && it.isActive(now) }
                .maxByOrNull { it.startAt(now) }
            data.put(
                JSONObject().put("store_id", store.id).put("store_name", store.name)
                    .put("offer_id", active?.id ?: "").put("offer_is_active", if (active != null) "1" else "")
                    .put("store_address", store.address).put("store_location", store.location)
                    .put("storeAvgExp", storeAvg(store.id)).put("store_logo", store.logo)
            )
        }
        return ok(data)
    }

    private fun offerCategories(p: JSONObject, now: Long): JSONObject {
        val categoryId = p.optString("category_id").trim()
        if (categoryId.isEmpty()) return error("400", "category_id is required!")
        val offers = activeOffersIn(p, now).filter {
            if (categoryId == MALLS) catalog.store(it.storeId)!!.inMall else categoryId in it.categoryIds
        }.sortedByDescending { it.startAt(now) }
        val data = JSONArray()
        offers.forEach { offer ->
            val store = catalog.store(offer.storeId)!!
            data.put(
                JSONObject().put("offer_id", offer.id).put("offer_title", offer.title)
                    .put("store_id", store.id).put("store_name", store.name)
                    .put("store_address", store.address).put("store_location", store.location)
                    .put("storeAvgExp", storeAvg(store.id)).put("store_logo", store.logo)
            )
        }
        return ok(data)
    }

    private fun storeLocations(p: JSONObject): JSONObject {
        val query = p.optString("query").trim().lowercase(Locale.ROOT)
        val found = catalog.stores.map { it.location.trim() }
            .filter { it.lowercase(Locale.ROOT).startsWith(query) }
            .distinctBy { it.lowercase(Locale.ROOT) }.sorted()
        return ok(JSONObject().put("store_location", JSONArray(found)))
    }

    // ---- details ---------------------------------------------------------------------------------

    private fun offerDetails(p: JSONObject, now: Long): JSONObject {
        // An unknown id gets "200" with no rows: the app treats any other status here as an
        // expired token and would renew and ask again without end.
        val offer = catalog.offer(p.optString("offer_id").trim()) ?: return ok(JSONArray(), "No data found!")
        val store = catalog.store(offer.storeId)!!
        val up = ups(offer.id)
        val down = downs(offer.id)
        return ok(
            JSONArray().put(
                JSONObject().put("offer_id", offer.id).put("offer_title", offer.title)
                    .put("store_id", store.id).put("store_name", store.name)
                    .put("offer_desc", base64(offer.descHtml))
                    .put("offer_start_date", localDate(offer.startAt(now)))
                    .put("offer_end_date", localDate(offer.endAt(now)))
                    .put("offer_is_active", if (offer.isActive(now)) "1" else "0")
                    .put("ratingDetails", ratingDetails(up, down))
                    .put("offer_image", JSONArray(offer.images))
                    .put("offer_catalogue", JSONArray(offer.catalogue))
            )
        )
    }

    private fun ratingDetails(up: Int, down: Int) = JSONObject()
        .put("upCount", up.toString()).put("downCount", down.toString())
        .put("offerPercentage", if (up + down == 0) "0" else Math.round(100.0 * up / (up + down)).toString())

    private fun storeDetails(p: JSONObject): JSONObject {
        // Unknown id: "200" with no rows, for the same reason as offerDetails.
        val store = catalog.store(p.optString("store_id").trim()) ?: return ok(JSONArray(), "No data found!")
        val o = JSONObject()
            .put("store_id", store.id).put("store_logo", store.logo).put("store_name", store.name)
            .put("store_description", store.description).put("store_place_id", store.placeId)
        if (store.latitude != null && store.longitude != null) {
            o.put("latitude", store.latitude.toString()).put("longitude", store.longitude.toString())
        }
        o.put("store_address", store.address).put("store_location", store.location)
            .put("store_features", base64(store.featuresHtml))
            .put("store_phone_number", store.phone).put("store_whatsapp_number", store.whatsapp)
            .put("storeAvgExp", storeAvg(store.id))
            .put("store_image", JSONArray(store.images))
        val categories = JSONArray()
        store.categoryIds.mapNotNull { catalog.category(it) }.forEach {
            categories.put(JSONObject().put("category_id", it.id).put("category_name", it.name).put("category_image", it.image))
        }
        o.put("storeCategories", categories)
        val exps = JSONArray()
        reviewsOf(store.id).sortedWith(compareByDescending<Review> { it.createdAtUtc }.thenByDescending { it.id.toIntOrNull() ?: 0 })
            .forEach { r ->
                exps.put(
                    JSONObject().put("review_id", r.id).put("user_id", r.userId)
                        .put("name", state.users.firstOrNull { it.id == r.userId }?.name ?: "")
                        .put("comments", r.comment).put("review_created_at", r.createdAtUtc)
                        .put("rating_overall", oneDecimal(r.overall))
                )
            }
        o.put("storeExps", exps)
        return ok(JSONArray().put(o))
    }

    // ---- votes and reviews -------------------------------------------------------------------

    private fun ups(offerId: String) = state.votes.count { it.key.startsWith("$offerId|") && it.value > 0 }
    private fun downs(offerId: String) = state.votes.count { it.key.startsWith("$offerId|") && it.value < 0 }

    private fun vote(p: JSONObject, value: Int): JSONObject {
        val offer = catalog.offer(p.optString("offer_id").trim()) ?: return error("404", "Offer not found!")
        val user = state.users.firstOrNull { it.id == p.optString("user_id").trim() }
            ?: return error("404", "User not found!")
        val previous = state.votes.put(voteKey(offer.id, user.id), value)
        if (previous != value) changed()
        return ok(ratingDetails(ups(offer.id), downs(offer.id)), if (value > 0) "Offer liked!" else "Offer disliked!")
    }

    private fun reviewsOf(storeId: String) = state.reviews.filter { it.storeId == storeId }

    private fun storeAvgValue(storeId: String): Double {
        val reviews = reviewsOf(storeId)
        return if (reviews.isEmpty()) 0.0 else reviews.map { it.overall }.average()
    }

    private fun storeAvg(storeId: String) = oneDecimal(storeAvgValue(storeId))

    private fun storeUpdateExp(p: JSONObject, now: Long): JSONObject {
        val store = catalog.store(p.optString("store_id").trim()) ?: return error("404", "Store not found!")
        val user = state.users.firstOrNull { it.id == p.optString("user_id").trim() }
            ?: return error("404", "User not found!")
        val ratings = ArrayList(listOf("rLoc", "rOff", "rFri", "rBExp", "rOSat").map { p.optString(it).trim().toDoubleOrNull() ?: 0.0 })
        if (ratings.any { it <= 0.0 || it > 5.0 }) return error("400", "Please give all five ratings!")
        // One review per user and store: a new one replaces the user's earlier review.
        val replaced = state.reviews.removeAll { it.storeId == store.id && it.userId == user.id }
        val review = Review(
            (state.nextReviewId++).toString(), store.id, user.id, p.optString("post_comment").trim(), ratings, utcDate(now)
        )
        state.reviews.add(review)
        changed()
        return ok(
            JSONObject().put("review_id", review.id).put("rating_overall", oneDecimal(review.overall))
                .put("storeAvgExp", storeAvg(store.id)),
            if (replaced) "Your review was updated!" else "Thank you for your review!"
        )
    }

    // ---- helpers --------------------------------------------------------------------------------

    companion object {
        const val MALLS = "101"

        fun ok(data: Any, message: String = "Success") =
            JSONObject().put("status_code", "200").put("message", message).put("data", data)

        fun error(code: String, message: String) = JSONObject().put("status_code", code).put("message", message)

        fun base64(html: String): String = Base64.getEncoder().encodeToString(html.toByteArray(Charsets.UTF_8))

        fun localDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))

        fun utcDate(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

        /** Compares dotted version texts part by part as numbers ("1.10" > "1.9"). */
        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.trim().toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.trim().toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
