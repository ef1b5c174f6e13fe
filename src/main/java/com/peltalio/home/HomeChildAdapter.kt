/*
 * Shows a list of HomeChildPojo items as cards and opens a detail screen when a card is tapped.
 * Every row inflates one layout that holds five card sections, and the adapter's name string picks
 * which section is filled and shown. MyViewHolder looks up all section views once per row view.
 * onBindViewHolder hides every section, then fills the chosen one. Daily Deals rows also work out
 * the whole days left from the end time using formatDateFromString, and that text blinks. The
 * click handler chooses offer or store details from the item's type and locks the row for one
 * second.
 */
package com.peltalio.home

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.peltalio.R
import com.peltalio.common.CommonClass
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.storedetail.activity.ActivityStoreDetails
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale

/**
 * The name argument is compared against exact strings in onBindViewHolder. A name that matches
 * none of them leaves every section hidden, but the row still responds to taps.
 */
class HomeChildAdapter(
    var context: Activity,
    var searchList: ArrayList<HomeChildPojo>,
    position: Int,
    var name: String
) : RecyclerView.Adapter<HomeChildAdapter.MyViewHolder>() {
    var parent_position : Int = position

    /**
     * attachToRoot is false because RecyclerView adds the row view to its parent itself. Inflating
     * with true would attach it twice.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.home_child_list_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return searchList.size
    }

    /**
     * All items are filled from the same name branch, so every row in one adapter uses the same
     * section. Only the click target differs between items, and it depends on each item's own
     * type.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // All five sections are hidden before the matching one is shown. This guarantees that only
        // the section for name is visible in a row.
        holder.lnr_hourly_deal.isVisible = false
        holder.lnr_daily_deal.isVisible = false
        holder.lnr_popular_offer.isVisible = false
        holder.lnr_latest_offer.isVisible = false
        holder.lnr_top_stores.isVisible = false
        var pojo = searchList[position]

        // "Hourly Deals" and "Related Offers" share the hourly-deal section and its views.
        if (name == "Hourly Deals" || name == "Related Offers") {
            holder.lnr_hourly_deal.isVisible = true
            holder.tv_hourly_deal_rating.text = pojo.rating
            holder.tv_hourly_deal_name.text = pojo.name
            // A rating of "", "0", "0.0" or null hides the rating badge with INVISIBLE rather than
            // GONE. The badge keeps its space in the layout, and its text has already been set
            // above.
            if (pojo.rating != "" && pojo.rating != "0.0" && pojo.rating != null && pojo.rating != "0") {
                holder.lnr_hourly_deal_rating.isVisible = true
            } else {
                holder.lnr_hourly_deal_rating.isInvisible = true
            }

            // The rating is compared as text, character by character, against "2.0" and "3.5". For
            // example, "3.0" falls between them and gets gold, "1.5" is below "2.0", and "4.0" is
            // above "3.5" and gets green. The same three-way choice repeats in every section.
            if (pojo.rating.compareTo("2.0") < 0) {
                // In this section a low rating uses colorPrimary, while the other sections use
                // red.
                holder.lnr_hourly_deal_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            } else if (pojo.rating.compareTo("2.0") >= 0 && pojo.rating.compareTo("3.5") <= 0) {
                holder.lnr_hourly_deal_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.gold))
            } else {
                holder.lnr_hourly_deal_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            }
            // The item's images value is handed to CommonClass.LoadPicassoImages, with
            // imageloading as the drawable shown while it loads.
            CommonClass().LoadPicassoImages(
                pojo.images,
                holder.iv_hourly_deal_logo,
                R.drawable.imageloading
            )

        } else if (name == "Daily Deals") {
            holder.tv_daily_deal_name.text = pojo.name
            var starttime = pojo.starttime
            var endtime = pojo.endtime
            // The current time is formatted to whole seconds and then parsed back below, so
            // milliseconds are dropped before the comparison with the end time.
            var currentDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

            // formatDateFromString returns null when the text does not match the pattern. Such an
            // end time shows no count.
            var endformatteddate =
                formatDateFromString(endtime, "yyyy-MM-dd HH:mm:ss")
            var currentformatteddate =
                formatDateFromString(currentDate, "yyyy-MM-dd HH:mm:ss")
            var endDiff = endformatteddate?.time ?: 0L
            // This parse always succeeds in practice, because the text was produced with the same
            // pattern just above.
            var curDiff = currentformatteddate!!.time
            // The millisecond gap becomes seconds and then whole days, with integer division
            // truncating toward zero. For example, 129,600,000 ms gives 129,600 s, which is 1.5
            // days and shows as "1 days Remaining". A deal that has already ended shows 0.
            var secondDifference = (endDiff - curDiff) / 1000
            var dayDifference = maxOf((secondDifference / 60) / 60 / 24, 0L)

            // When the end time cannot be parsed, the label is set to an empty string. In that
            // case the 0L fallback above has no visible effect.
            holder.tv_daily_deal_location.text = if (endformatteddate == null) "" else dayDifference.toString() + " days Remaining"
            // A new repeating fade animation is started on this label every time the row is bound.
            holder.tv_daily_deal_location.blink()
            holder.tv_daily_deal_location.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.lnr_daily_deal.isVisible = true
            holder.tv_daily_deal_rating.text = pojo.rating
            if (pojo.rating != "" && pojo.rating != "0.0" && pojo.rating != null && pojo.rating != "0") {
                holder.lnr_daily_deal_rating.isVisible = true
            } else {
                holder.lnr_daily_deal_rating.isInvisible = true
            }

            if (pojo.rating.compareTo("2.0") < 0) {
                holder.lnr_daily_deal_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            } else if (pojo.rating.compareTo("2.0") >= 0 && pojo.rating.compareTo("3.5") <= 0) {
                holder.lnr_daily_deal_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.gold))
            } else {
                holder.lnr_daily_deal_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            }
            CommonClass().LoadPicassoImages(
                pojo.images,
                holder.iv_daily_deal_logo,
                R.drawable.imageloading
            )

        } else if (name == "Popular Offers") {
            holder.tv_popular_offer_name.text = pojo.name
            holder.tv_popular_offer_rating.text = pojo.rating
            holder.lnr_popular_offer.isVisible = true
            if (pojo.rating != "" && pojo.rating != "0.0" && pojo.rating != null && pojo.rating != "0") {
                holder.lnr_popular_offer_rating.isVisible = true
            } else {
                holder.lnr_popular_offer_rating.isInvisible = true
            }

            if (pojo.rating.compareTo("2.0") < 0) {
                holder.lnr_popular_offer_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            } else if (pojo.rating.compareTo("2.0") >= 0 && pojo.rating.compareTo("3.5") <= 0) {
                holder.lnr_popular_offer_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.gold))
            } else {
                holder.lnr_popular_offer_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            }
            CommonClass().LoadPicassoImages(
                pojo.images,
                holder.iv_popular_offer_logo,
                R.drawable.imageloading
            )

        } else if (name == "Latest Offers") {
            holder.tv_latest_offer_name.text = pojo.name
            holder.tv_latest_offer_rating.text = pojo.rating
            holder.lnr_latest_offer.isVisible = true
            if (pojo.rating != "" && pojo.rating != "0.0" && pojo.rating != null && pojo.rating != "0") {
                holder.lnr_latest_offer_rating.isVisible = true
            } else {
                holder.lnr_latest_offer_rating.isInvisible = true
            }

            if (pojo.rating.compareTo("2.0") < 0) {
                holder.lnr_latest_offer_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            } else if (pojo.rating.compareTo("2.0") >= 0 && pojo.rating.compareTo("3.5") <= 0) {
                holder.lnr_latest_offer_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.gold))
            } else {
                holder.lnr_latest_offer_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            }
            CommonClass().LoadPicassoImages(
                pojo.images,
                holder.iv_latest_offer_logo,
                R.drawable.imageloading
            )

        } else if (name == "Top Stores") {
            holder.tv_top_stores_name.text = pojo.name
            holder.tv_top_stores_rating.text = pojo.rating
            holder.lnr_top_stores.isVisible = true
            if (pojo.rating != "" && pojo.rating != "0.0" && pojo.rating != null && pojo.rating != "0") {
                holder.lnr_top_stores_rating.isVisible = true
            } else {
                holder.lnr_top_stores_rating.isInvisible = true
            }

            if (pojo.rating.compareTo("2.0") < 0) {
                holder.lnr_top_stores_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
            } else if (pojo.rating.compareTo("2.0") >= 0 && pojo.rating.compareTo("3.5") <= 0) {
                holder.lnr_top_stores_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.gold))
            } else {
                holder.lnr_top_stores_rating.setBackgroundColor(ContextCompat.getColor(context, R.color.green))
            }
            CommonClass().LoadPicassoImages(
                pojo.images,
                holder.iv_top_stores,
                R.drawable.imageloading
            )

        }

        holder.lnr_parent.setOnClickListener {

            // The type is matched against "Top Stores" ignoring case. This check is independent of
            // the adapter's name, which controls only the layout.
            if (pojo.type.equals("Top Stores", true)) {
                // The row is disabled before launching so repeated taps cannot start several
                // detail screens. It is enabled again a second later, below.
                holder.lnr_parent.isEnabled = false
                // A Top Stores item with a non-empty offer_is_active opens offer details using
                // offerid. Otherwise it opens store details using its id.
                if (pojo.offer_is_active != null && pojo.offer_is_active != "") {
                    var intent = Intent(context, ActivityOfferDetails::class.java)
                    intent.putExtra("Offerid", pojo.offerid)
                    context.startActivity(intent)
                    CommonClass().StartActivityAnimation(context)
                } else {
                    var intent = Intent(context, ActivityStoreDetails::class.java)
                    intent.putExtra("Storeid", pojo.id)
                    context.startActivity(intent)
                    CommonClass().StartActivityAnimation(context)
                }

            } else {
                holder.lnr_parent.isEnabled = false
                var intent = Intent(context, ActivityOfferDetails::class.java)
                // All items other than Top Stores pass their own id as the "Offerid" extra.
                intent.putExtra("Offerid", pojo.id)
                context.startActivity(intent)
                CommonClass().StartActivityAnimation(context)
            }
            // The row is enabled again 1000 ms later through the view's message queue, whichever
            // screen was launched.
            holder.lnr_parent.postDelayed({ holder.lnr_parent.isEnabled = true }, 1000)
        }

    }

    /**
     * Builds a new US-locale SimpleDateFormat on each call. On a ParseException it prints the
     * stack trace and returns null, so callers must handle a null result.
     */
    fun formatDateFromString(
        newDate: String,
        pattern: String,
    ): Date? {

        var date: Date? = null
        val df = SimpleDateFormat(pattern, Locale.US)

        try {
            date = df.parse(newDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date

    }

    /**
     * Fades the view from minAlpha to maxAlpha over duration ms. REVERSE mode plays it back again,
     * so with the defaults the view pulses between invisible and fully shown every 500 ms, after a
     * 20 ms start offset. It repeats without end.
     */
    fun View.blink(
        times: Int = Animation.INFINITE, // Animation.INFINITE is used for non-stop animation
        duration: Long = 500L,
        offset: Long = 20L,
        minAlpha: Float = 0.0f,
        maxAlpha: Float = 1.0f,
        repeatMode: Int = Animation.REVERSE
    ) {
        startAnimation(AlphaAnimation(minAlpha, maxAlpha).also {
            it.duration = duration
            it.startOffset = offset
            it.repeatMode = repeatMode
            it.repeatCount = times
        })
    }

    /**
     * Returns the signed count of whole days from fromDate to toDate. For example, from the 1st to
     * the 3rd of a month gives 2, and the reverse order gives -2.
     */
    fun getDaysDif(fromDate: LocalDate, toDate: LocalDate): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChronoUnit.DAYS.between(fromDate, toDate)
        } else {
            TODO("VERSION.SDK_INT < O")
        }
    }

    /**
     * Parses d with the given pattern in the US locale. LocalDate.parse throws
     * DateTimeParseException when the text does not match the pattern.
     */
    fun getLocalDateFromString(d: String, format: String): LocalDate {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate.parse(d, DateTimeFormatter.ofPattern(format, Locale.US))
        } else {
            TODO("VERSION.SDK_INT < O")
        }
    }

    /**
     * Views for all five sections are looked up once when the holder is created, and bindings
     * reuse them. Each section has a container, a logo, a name, a rating text and a rating badge.
     * lnr_parent receives the tap.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var lnr_hourly_deal = itemView.findViewById<LinearLayout>(R.id.lnr_hourly_deal)
        var iv_hourly_deal_logo = itemView.findViewById<ImageView>(R.id.iv_hourly_deal_logo)
        var lnr_hourly_deal_rating =
            itemView.findViewById<LinearLayout>(R.id.lnr_hourly_deal_rating)
        var tv_hourly_deal_rating = itemView.findViewById<TextView>(R.id.tv_hourly_deal_rating)
        var tv_hourly_deal_name = itemView.findViewById<TextView>(R.id.tv_hourly_deal_name)

        var lnr_daily_deal = itemView.findViewById<LinearLayout>(R.id.lnr_daily_deal)
        var iv_daily_deal_logo = itemView.findViewById<ImageView>(R.id.iv_daily_deal_logo)
        var tv_daily_deal_rating = itemView.findViewById<TextView>(R.id.tv_daily_deal_rating)
        var lnr_daily_deal_rating = itemView.findViewById<LinearLayout>(R.id.lnr_daily_deal_rating)
        var tv_daily_deal_name = itemView.findViewById<TextView>(R.id.tv_daily_deal_name)
        /**
         * This view is reached only in the Daily Deals branch, where it shows the days remaining
         * rather than a location.
         */
        var tv_daily_deal_location = itemView.findViewById<TextView>(R.id.tv_daily_deal_location)

        var lnr_popular_offer = itemView.findViewById<LinearLayout>(R.id.lnr_popular_offer)
        var iv_popular_offer_logo = itemView.findViewById<ImageView>(R.id.iv_popular_offer_logo)
        var tv_popular_offer_rating = itemView.findViewById<TextView>(R.id.tv_popular_offer_rating)
        var lnr_popular_offer_rating =
            itemView.findViewById<LinearLayout>(R.id.lnr_popular_offer_rating)
        var tv_popular_offer_name = itemView.findViewById<TextView>(R.id.tv_popular_offer_name)

        var lnr_latest_offer = itemView.findViewById<LinearLayout>(R.id.lnr_latest_offer)
        var iv_latest_offer_logo = itemView.findViewById<ImageView>(R.id.iv_latest_offer_logo)
        var tv_latest_offer_rating = itemView.findViewById<TextView>(R.id.tv_latest_offer_rating)
        var lnr_latest_offer_rating =
            itemView.findViewById<LinearLayout>(R.id.lnr_latest_offer_rating)
        var tv_latest_offer_name = itemView.findViewById<TextView>(R.id.tv_latest_offer_name)

        var lnr_top_stores = itemView.findViewById<LinearLayout>(R.id.lnr_top_stores)
        var iv_top_stores = itemView.findViewById<ImageView>(R.id.iv_top_stores)
        var lnr_top_stores_rating = itemView.findViewById<LinearLayout>(R.id.lnr_top_stores_rating)
        var tv_top_stores_rating = itemView.findViewById<TextView>(R.id.tv_top_stores_rating)
        var tv_top_stores_name = itemView.findViewById<TextView>(R.id.tv_top_stores_name)

        var lnr_parent = itemView.findViewById<LinearLayout>(R.id.lnr_parent)
    }

    /**
     * Returning the position makes every row its own view type. As a result, RecyclerView only
     * hands a recycled holder back to the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The item id equals the adapter position, so it changes whenever items move within
     * searchList.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
