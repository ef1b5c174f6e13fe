// Stand-in for the app's own backend (its server cannot be had): the fixed catalogue read from
// /standin/backend/data.json on the class path, and the mutable state (devices, users, votes,
// reviews) that the stand-in keeps and can save to a file with Java serialization.
package standin.backend

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.security.MessageDigest
import java.util.Locale

internal class Category(val id: String, val name: String, val slug: String, val image: String)

internal class Store(
    val id: String, val name: String, val location: String, val address: String, val logo: String,
    val description: String, val featuresHtml: String, val placeId: String,
    val latitude: Double?, val longitude: Double?, val phone: String, val whatsapp: String,
    val inMall: Boolean, val images: List<String>, val categoryIds: List<String>
)

internal class Offer(
    val id: String, val storeId: String, val title: String, val kind: String,
    val startHours: Double, val endHours: Double, val categoryIds: List<String>,
    val images: List<String>, val catalogue: List<String>, val descHtml: String
) {
    fun startAt(now: Long) = now + (startHours * 3_600_000).toLong()
    fun endAt(now: Long) = now + (endHours * 3_600_000).toLong()
    fun isActive(now: Long) = startAt(now) <= now && now < endAt(now)
}

internal class Banner(val id: String, val image: String, val offerId: String, val storeId: String)

/** The read-only part of the data file. */
internal class Catalog(val json: JSONObject) {
    val minAppVersion: String = json.optString("min_app_version", "1.0")
    val categories = json.getJSONArray("categories").objects().map {
        Category(it.getString("id"), it.getString("name"), it.optString("slug"), it.optString("image"))
    }
    val stores = json.getJSONArray("stores").objects().map {
        Store(
            it.getString("id"), it.getString("name"), it.getString("location"), it.optString("address"),
            it.optString("logo"), it.optString("description"), it.optString("features_html"),
            it.optString("place_id"),
            if (it.has("latitude")) it.getDouble("latitude") else null,
            if (it.has("longitude")) it.getDouble("longitude") else null,
            it.optString("phone"), it.optString("whatsapp"), it.optBoolean("in_mall"),
            it.optJSONArray("images").strings(), it.optJSONArray("categories").strings()
        )
    }
    val offers = json.getJSONArray("offers").objects().map {
        Offer(
            it.getString("id"), it.getString("store_id"), it.getString("title"), it.optString("kind", "regular"),
            it.getDouble("start_hours"), it.getDouble("end_hours"), it.optJSONArray("categories").strings(),
            it.optJSONArray("images").strings(), it.optJSONArray("catalogue").strings(), it.optString("desc_html")
        )
    }
    val banners = json.getJSONArray("banners").objects().map {
        Banner(it.getString("id"), it.getString("image"), it.optString("offer_id"), it.optString("store_id"))
    }

    fun store(id: String) = stores.firstOrNull { it.id == id }
    fun offer(id: String) = offers.firstOrNull { it.id == id }
    fun category(id: String) = categories.firstOrNull { it.id == id }

    /** The state a fresh server starts from: the data file's users, votes and reviews. */
    fun seedState(): State {
        val state = State()
        json.optJSONArray("users").objects().forEach {
            state.users.add(
                User(
                    it.getString("id"), it.getString("name"), it.getString("email"), it.optString("mobile_number"),
                    passwordHash(it.getString("password")), it.optString("user_type", "user")
                )
            )
        }
        json.optJSONArray("votes").objects().forEach {
            state.votes[voteKey(it.getString("offer_id"), it.getString("user_id"))] =
                if (it.getString("vote") == "up") 1 else -1
        }
        json.optJSONArray("reviews").objects().forEach {
            val ratings = ArrayList(it.getJSONArray("ratings").let { a -> (0 until a.length()).map { i -> a.getDouble(i) } })
            state.reviews.add(
                Review(
                    (state.nextReviewId++).toString(), it.getString("store_id"), it.getString("user_id"),
                    it.optString("comment"), ratings, it.getString("created_at_utc")
                )
            )
        }
        state.nextUserId = (state.users.maxOfOrNull { it.id.toIntOrNull() ?: 0 } ?: 0) + 1
        return state
    }

    companion object {
        const val RESOURCE = "/standin/backend/data.json"

        fun load(): Catalog {
            val stream = Catalog::class.java.getResourceAsStream(RESOURCE)
                ?: throw IllegalStateException("$RESOURCE is not on the class path")
            return Catalog(JSONObject(stream.use { String(it.readBytes(), Charsets.UTF_8) }))
        }
    }
}

internal fun JSONArray?.objects(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

internal fun JSONArray?.strings(): List<String> =
    if (this == null) emptyList() else (0 until length()).map { getString(it) }

internal fun voteKey(offerId: String, userId: String) = "$offerId|$userId"

internal fun passwordHash(password: String): String =
    MessageDigest.getInstance("SHA-256").digest(("standin:" + password).toByteArray(Charsets.UTF_8))
        .joinToString("") { String.format(Locale.US, "%02x", it) }

internal class Device(val id: String, val deviceToken: String, val deviceType: String) : Serializable {
    companion object { private const val serialVersionUID = 1L }
}

internal class User(
    val id: String, val name: String, val email: String, val mobile: String,
    val passwordHash: String, val userType: String
) : Serializable {
    companion object { private const val serialVersionUID = 1L }
}

/** ratings: location, offer, friendliness, billing, overall satisfaction (1..5 each). */
internal class Review(
    val id: String, val storeId: String, val userId: String, val comment: String,
    val ratings: ArrayList<Double>, val createdAtUtc: String
) : Serializable {
    /** Mean of the five ratings, rounded to one decimal. */
    val overall: Double get() = oneDecimal(ratings.average()).toDouble()

    companion object { private const val serialVersionUID = 1L }
}

internal fun oneDecimal(value: Double): String = String.format(Locale.US, "%.1f", value)

/** Everything that changes while the server runs (tokens excepted, they live in memory). */
internal class State : Serializable {
    val devices = ArrayList<Device>()
    val users = ArrayList<User>()
    /** voteKey(offer, user) -> +1 (up) or -1 (down). */
    val votes = HashMap<String, Int>()
    val reviews = ArrayList<Review>()
    var nextDeviceId = 1
    var nextUserId = 1
    var nextReviewId = 1

    fun save(file: File) {
        file.absoluteFile.parentFile?.mkdirs()
        val tmp = File(file.absolutePath + ".tmp")
        ObjectOutputStream(tmp.outputStream()).use { it.writeObject(this) }
        if (!tmp.renameTo(file)) {
            file.delete()
            tmp.renameTo(file)
        }
    }

    companion object {
        private const val serialVersionUID = 1L

        fun load(file: File): State = ObjectInputStream(file.inputStream()).use { it.readObject() as State }
    }
}
