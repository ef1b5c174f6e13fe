/*
 * Shows one offer's details screen. It reads an offer id from the launching intent, then loads
 * offer details, related offers and store details as a chain of POST requests, each started from
 * the previous reply in valuesfromServer. Three flags record which steps have succeeded; only when
 * all three are set does setOfferDetails fill the views, swap the progress view for the content
 * and start the image slider timer, and from then on every later reply renders the screen again. A
 * non-200 status on any step asks for a new auth token and retries, and tokenRenewed allows only
 * one renewal per pass. Likes and dislikes always, and a comment when the server accepts it, are
 * followed by a refresh of the offer counts, which runs the chain again.
 */
package com.peltalio.offerdetails.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.google.android.material.tabs.TabLayout
import com.skyhope.showmoretextview.ShowMoreTextView
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.catalog.CatalogActivity
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.common.PopupDescription
import com.peltalio.common.WrapContentHeightViewPager
import com.peltalio.home.HomeChildPojo
import com.peltalio.home.HomeParentAdapter
import com.peltalio.home.HomeParentPojo
import com.peltalio.home.ImagePagerAdapter
import com.peltalio.home.ImagePojo
import com.peltalio.login.ActivityLogin
import com.peltalio.offerdetails.adapter.CommentAdapter
import com.peltalio.offerdetails.adapter.ViewPagerAdapter
import com.peltalio.offerdetails.pojo.CommentPojo
import com.peltalio.utils.AppConstant
import com.peltalio.utils.extension.convertToDouble
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefLocation
import com.peltalio.utils.extension.setPrefAccessToken
import com.peltalio.utils.extension.hideKeyBoard
import com.peltalio.utils.extension.vibrate

import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own API listener, rating bar listener and tab listener, so server replies, rating
 * changes and tab switches all arrive in methods of this activity and share its fields.
 */
class ActivityOfferDetails : BaseActivity(),GetValuesFromApi,RatingBar.OnRatingBarChangeListener,TabLayout.OnTabSelectedListener
{
    // Drives the top image slider. It is replaced each time the screen is rendered and cancelled
    // in onDestroy, so at most one slider runs at a time.
    var timer: Timer?=null
    // Index of the top image on screen. The page listener writes it when the user swipes and
    // SliderTimer writes it on each tick, so the automatic slide carries on from wherever the user
    // left the pager.
    internal var current_position:Int=0
    lateinit var imagePagerAdapter: ImagePagerAdapter
    lateinit var viewPagerAdapter: ViewPagerAdapter
    lateinit var adapter:HomeParentAdapter
    lateinit var commentAdapter: CommentAdapter

    // Each of these three is set by the first successful reply of its step and is never cleared.
    // valuesfromServer renders the screen only when all three are true.
    var flagOfferDetail:Boolean=false
    var flagRelatedOffer:Boolean=false
    var flagStoreDetail:Boolean=false
    // Set when a token is renewed, cleared when the chain reaches store details again. A second
    // renewal in between ends the load instead of asking without end.
    var tokenRenewed:Boolean=false
    // Store reviews from the last store details reply. It is cleared on every successful reply, so
    // reviews are not listed twice after a refresh.
    var commentList=ArrayList<CommentPojo>()

    // Scores from the five rating bars, kept in step by onRatingChanged. A value of 0 means not
    // rated, and sending a comment is refused until every one of them is above 0.
    var LocationRating:Float=0f
    var OfferRating:Float=0f
    var CustomerRating:Float=0f
    var BillingRating:Float=0f
    var OverallRating:Float=0f


    // offer_id comes from the "Offerid" extra. current_offer_id stays empty until a related offers
    // reply keeps at least one other offer, and is then handed to the related list adapter.
    var offer_id=""
    var current_offer_id=""

    // Filled from the offer details reply and sent by the store details and comment requests, so
    // those requests need a successful offer details reply first.
    var store_id=""
    var users_rating=""
    // These text fields are copied out of the replies and put on screen by setOfferDetails. Each
    // starts empty and keeps its last value when a later reply fails.
    var imageUrl=""
    var offerTitle=""
    var description=""
    var likeCount=""
    var dislikeCount=""
    var storelogo=""
    var storeName=""
    var storeAddress=""
    var storePlaceId=""
    var rating=""
    var aboutUs=""
    var why_should=""
    var success_percentage=""
    var store_number=""
    var store_whatsapp_number=""

     // Read only when the store details reply carries the keys, so a reply without them keeps the
     // previous values, which start at 0.0.
     var latitude:Double = 0.0
    var longitude:Double = 0.0
    // Empty until a store details reply brings them, so the tabs can be set up without them.
    var storeImageArray = JSONArray()
    var storeCategories = JSONArray()
    // Assigned only in setStoreDetails, so it must not be read before a store details reply has
    // been parsed.
    lateinit var storeExps: JSONArray
    // Holds at most one section, the other offers, rebuilt by setRelatedList on each reply.
    var relatedList = ArrayList<HomeParentPojo>()
    // Full image URLs for the top slider. The first one is also the picture used when sharing,
    // with the store logo as the fallback.
    var imageList=ArrayList<ImagePojo>()
    // Full catalogue image URLs, handed as a list to CatalogActivity.
    var catalogImageList=ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated before init, which looks up every view by id.
        setContentView(R.layout.activity_offer_details)
        init()
    }

    // Wires up the empty related list, the three tabs and the click and rating listeners, then
    // either starts the load or waits for the outcome of the location permission request.
    fun init()
    {
        // The launching intent has to carry an "Offerid" string extra, because this field cannot
        // hold null.
        offer_id=intent.getStringExtra("Offerid")
        findViewById<TextView>(R.id.tv_title).text=resources.getString(R.string.offer_details)

        // The adapter starts with the empty list and an empty current_offer_id; setRelatedList
        // puts a new one in place once offers arrive.
        adapter = HomeParentAdapter(this,relatedList,current_offer_id)
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled=false
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        // Tab order is location, store images, categories. onTabSelected uses the tab position as
        // the pager page, so the store pager's pages have to follow the same order.
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getString(R.string.location)))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getString(R.string.store_image)))
        findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getString(R.string.categories)))


        // Tab 0 starts selected, so only it gets the highlight colour.
        setTabFont("select",0)
        setTabFont("unselect",1)
        setTabFont("unselect",2)

        // The average shown under the rating bars starts at 0.0, formatted in the default locale.
        findViewById<TextView>(R.id.tv_user_in_store_exp).setText(String.format("%.1f",0.0))
        // A separate Onclick instance serves each view; every instance tells the views apart by
        // comparing against findViewById.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(Onclick())
        findViewById<Button>(R.id.btn_send).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_like).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_dislike).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(Onclick())
        findViewById<TextView>(R.id.tv_description_show_more).setOnClickListener(Onclick())
        findViewById<TextView>(R.id.tv_about_store_show_more).setOnClickListener(Onclick())

        // All five bars share onRatingChanged, which works out which bar changed.
        findViewById<RatingBar>(R.id.rb_location).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_offer).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_customer_friendly).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_billing_experience).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_overall_satisfaction).onRatingBarChangeListener = this

        // Below Marshmallow, location permission is granted at install, so loading starts at once.
        // From Marshmallow on, the details load only after the permission flow under code 7 ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // If the permission is already held, the load starts at once.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Permission is not granted
                requestPermissions(Array<String>(1) { Manifest.permission.ACCESS_FINE_LOCATION }, 7)
            }
            else
            {
                checkPermission()
            }
        }
        else
        {
            checkPermission()
        }
    }

    // White marks the selected tab and dark grey the others. Any type other than "select",
    // compared without regard to case, counts as unselected.
    private fun setTabFont(type:String,position:Int)
    {
        // Tab text view sits at index 1 inside each tab's layout
        val vg: ViewGroup = findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup
        // The first child of the TabLayout holds the tab views in tab order, so position picks the
        // tab directly.
        val vgTab = vg.getChildAt(position) as LinearLayout
        val tabViewChild = vgTab.getChildAt(1) as TextView
        if(type.equals("select",true))
            tabViewChild.setTextColor(Color.WHITE)
        else
            tabViewChild.setTextColor(Color.DKGRAY)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        // grantResults[0] is the first permission.
        if (requestCode == 7)
        {
            // A denial leads to the settings dialog, a grant starts the load, and neither leads to
            // a fresh request below.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                // Permission denied.
                gotosettings()
            }
            else if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Permission granted.
                checkPermission()
            }
            else
            {
                // Reached when grantResults is empty, as when the request is interrupted; the same
                // request is made again under the same code.
                requestPermissions(Array<String>(1) { Manifest.permission.ACCESS_FINE_LOCATION }, 7)
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // The dialog has only a settings button. Code 7 brings the user back through onActivityResult.
    private fun gotosettings()
    {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage(resources.getString(R.string.permission_msg))
        builder.setPositiveButton("Go to Settings", object : DialogInterface.OnClickListener
        {
            override fun onClick(di: DialogInterface, i: Int)
            {
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package URI opens the details page of this app itself.
                intent.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(intent, 7)
            }
        })
        builder.create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from settings under code 7 starts the load without checking the permission
        // again.
        if (requestCode == 7)
        {
            checkPermission()
        }
    }

    // Hides the content behind the progress view and starts the chain with the offer details
    // request. Every path that ends the load shows the content again.
    private fun checkPermission() 
    {
        findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        apicall("Offer Detail",ApiDetails().POST_METHOD)
    }

    // Builds the header and body for one named request and gives them, with the endpoint, to a new
    // BackGroundTask. valuesfromServer matches the replies by these same names.
    private fun apicall(apiname:String,apitype:String)
    {
        // With no connection nothing is sent, and the screen closes through the CLOSE dialog.
        if(commonTextValidations.checkInternetConnection(this))
        {
            val header=JSONObject()
            val body=JSONObject()
            // Each request gets its own task, with this activity passed as the listener.
            val backgroundTask = BackGroundTask(this, false, this, apitype, apiname)
            // The token request sends only the body from SetUserToken and an empty header, with no
            // Authorization entry.
            if(apiname.equals("Update Auth Token",true))
            {
                val tokenBody =CommonClass().SetUserToken(this)
                backgroundTask.execute(ApiDetails().GENERATE_AUTH_TOKEN,tokenBody.toString(),"")
            }
            else if(apiname.equals("Offer Comment",true))
            {
                // A comment carries the text, the user id from preferences and the five scores as
                // floats under short keys.
                header.put("Authorization",this.getPrefAccessToken())
                body.put("store_id",store_id)
                body.put("user_id",commonTextValidations.GetPrefString(this,"UserID"))
                body.put("post_comment",findViewById<EditText>(R.id.et_comments).text.toString())
                body.put("rLoc",LocationRating)
                body.put("rOff",OfferRating)
                body.put("rFri",CustomerRating)
                body.put("rBExp",BillingRating)
                body.put("rOSat",OverallRating)

                backgroundTask.execute(ApiDetails().GET_STORE_UPDATE_EXP,body.toString(),header.toString())
            }
            else if(apiname=="Related Offers")
            {
                header.put("Authorization",this.getPrefAccessToken())
                // Related offers are chosen by the stored location, not by this offer.
                body.put("location",this.getPrefLocation())

                backgroundTask.execute(ApiDetails().GET_LATEST_OFFERS,body.toString(),header.toString())
            }
            else if(apiname=="Store Details")
            {
                header.put("Authorization",this.getPrefAccessToken())
                body.put("store_id",store_id)
                backgroundTask.execute(ApiDetails().GET_STORE_DETAILS,body.toString(),header.toString())
            }
            else if(apiname=="Offer Rating Up")
            {
                // Like and dislike send the same body, rating 1, to different endpoints, so only
                // the endpoint tells them apart.
                header.put("Authorization",this.getPrefAccessToken())
                body.put("offer_id",offer_id)
                body.put("rating",1)
                body.put("user_id",commonTextValidations.GetPrefString(this,"UserID"))
                backgroundTask.execute(ApiDetails().GET_OFFER_RATING_UP,body.toString(),header.toString())
            }
            else if(apiname=="Offer Rating Down")
            {
                header.put("Authorization",this.getPrefAccessToken())
                body.put("offer_id",offer_id)
                body.put("rating",1)
                body.put("user_id",commonTextValidations.GetPrefString(this,"UserID"))
                backgroundTask.execute(ApiDetails().GET_OFFER_RATING_DOWN,body.toString(),header.toString())
            }
            else
            {
                // Any other name, including "Offer Detail" and "Update Offer Detail", fetches the
                // offer by offer_id from the same endpoint.
                header.put("Authorization",this.getPrefAccessToken())
                body.put("offer_id",offer_id)
                backgroundTask.execute(ApiDetails().GET_OFFER_DETAILS, body.toString(), header.toString())
            }

        }
        else
        {
            // Both views are hidden, so only the dialog shows.
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            showSettingsAlert("CLOSE",resources.getString(R.string.network_error))
        }
    }

    // Back presses and taps outside cannot dismiss the dialog. Its one button is labelled with
    // type, and only "CLOSE" also ends the activity.
    fun showSettingsAlert(type:String,msg:String)
    {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setCancelable(false)
        builder.setMessage(msg)
        builder.setPositiveButton(type, object : DialogInterface.OnClickListener
        {
            override fun onClick(di:DialogInterface, i:Int)
            {
                di.cancel()
                if(type=="CLOSE")
                {
                    finish()
                }
            }
        })
        builder.show()
    }

    override fun onPermissionsGranted(requestCode: Int)
    {
        // The code used by the share click.
        if(requestCode==AppConstant.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE)
        {
            // Shares the first top image, or the store logo when the offer has none, with the
            // title and the address as the text.
            var imageUrl:String
            if(imageList.size>0)
                imageUrl=imageList.get(0).image_url
            else
                imageUrl=storelogo

            CommonClass().ShareOffer(this,offerTitle,offerTitle+"\n"+storeAddress,imageUrl)
        }
    }

    // Matches the clicked view against the views found by id; a view that matches none of them
    // does nothing.
    inner class Onclick : View.OnClickListener
    {
        override fun onClick(view:View?)
        {
            if(view==findViewById<ImageView>(R.id.iv_back))
                onBackPressed()
            else if(view==findViewById<Button>(R.id.btn_send))
            {
                // Users who are not logged in go to login with select set to 1 under code 1.
                // onActivityResult acts only on code 7, so coming back from login sends nothing.
                if(commonTextValidations.GetPrefString(this@ActivityOfferDetails,"IsLoggedIn")!="1")
                {
                    val intent=Intent(this@ActivityOfferDetails, ActivityLogin::class.java)
                    intent.putExtra("select",1)
                    startActivityForResult(intent,1)
                }
                else
                {
                    val comments=findViewById<EditText>(R.id.et_comments).text.toString()

                    // The checks stop at the first failure: first a blank or spaces-only comment,
                    // then each rating in screen order. For example, a comment with location rated
                    // but offer at 0 gets the offer toast and a vibration.
                    if(comments.trim()=="")
                    {
                        findViewById<EditText>(R.id.et_comments).requestFocus()
                        findViewById<EditText>(R.id.et_comments).error = resources.getString(R.string.comments_error)
                    }
                    else if(LocationRating==0.0f)
                    {
                        Toast.makeText(this@ActivityOfferDetails,"Please give location/accessibility rating",Toast.LENGTH_LONG).show()
                        this@ActivityOfferDetails.vibrate()
                    }
                    else if(OfferRating==0.0f)
                    {
                        Toast.makeText(this@ActivityOfferDetails,"Please give offer/discounts rating",Toast.LENGTH_LONG).show()
                        this@ActivityOfferDetails.vibrate()
                    }
                    else if(CustomerRating==0.0f)
                    {
                        Toast.makeText(this@ActivityOfferDetails,"Please give customer friendly rating",Toast.LENGTH_LONG).show()
                        this@ActivityOfferDetails.vibrate()
                    }
                    else if(BillingRating==0.0f)
                    {
                        Toast.makeText(this@ActivityOfferDetails,"Please give billing experience rating",Toast.LENGTH_LONG).show()
                        this@ActivityOfferDetails.vibrate()
                    }
                    else if(OverallRating==0.0f)
                    {
                        Toast.makeText(this@ActivityOfferDetails,"Please give overall rating",Toast.LENGTH_LONG).show()
                        this@ActivityOfferDetails.vibrate()
                    }
                    else
                    {
                        // The keyboard is hidden before sending; the reply is handled in
                        // setCommentDetails.
                        this@ActivityOfferDetails.hideKeyBoard(findViewById<EditText>(R.id.et_comments))
                        apicall("Offer Comment",ApiDetails().POST_METHOD)
                    }
                }
            }
            else if(view==findViewById<ImageView>(R.id.iv_like))
            {
                // Liking needs a login. Users who are not logged in go to login without a result
                // code, so nothing is retried when they come back.
                if(commonTextValidations.GetPrefString(this@ActivityOfferDetails,"IsLoggedIn")=="1")
                apicall("Offer Rating Up",ApiDetails().POST_METHOD)
                else
                {
                    var intent=Intent(this@ActivityOfferDetails, ActivityLogin::class.java)
                    startActivity(intent)
                    CommonClass().StartActivityAnimation(this@ActivityOfferDetails)
                }
            }
            else if(view==findViewById<ImageView>(R.id.iv_dislike))
            {
                // Same rule as like, with the down endpoint.
                if(commonTextValidations.GetPrefString(this@ActivityOfferDetails,"IsLoggedIn")=="1")
                    apicall("Offer Rating Down",ApiDetails().POST_METHOD)
                else
                {
                    var intent=Intent(this@ActivityOfferDetails, ActivityLogin::class.java)
                    startActivity(intent)
                    CommonClass().StartActivityAnimation(this@ActivityOfferDetails)
                }
            }
            else if (view === findViewById<ImageView>(R.id.iv_share))
            {
                // From Lollipop, storage permissions are requested through requestAppPermissions,
                // and sharing happens in onPermissionsGranted with that request's code. Below
                // Lollipop, it shares at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    requestAppPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstant.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE)
                }
                else
                {
                    var imageUrl:String
                    if(imageList.size>0)
                        imageUrl=imageList.get(0).image_url
                    else
                        imageUrl=storelogo

                    CommonClass().ShareOffer(this@ActivityOfferDetails,this@ActivityOfferDetails.offerTitle,this@ActivityOfferDetails.offerTitle+"\n"+this@ActivityOfferDetails.storeAddress,imageUrl)
                }
            }
            else if (view === findViewById<TextView>(R.id.tv_about_store_show_more))
            {
                // Shows the offer description, with a flag saying whether it holds any of these
                // HTML tags; the flag goes to PopupDescription with the text.
                val value = description.contains("<br>")||description.contains("<td>")||description.contains("<tr>")||description.contains("<b>")||description.contains("<p>")||description.contains("<hr>")||description.contains("<li>")
                PopupDescription(this@ActivityOfferDetails,description,value,resources.getString(R.string.offer_description)).show()

            }
            else if (view === findViewById<TextView>(R.id.tv_description_show_more))
            {
                // Shows the store's about text, using the same tag test.
                val value = aboutUs.contains("<br>")||aboutUs.contains("<td>")||aboutUs.contains("<tr>")||aboutUs.contains("<b>")||aboutUs.contains("<p>")||aboutUs.contains("<hr>")||aboutUs.contains("<li>")
                PopupDescription(this@ActivityOfferDetails,aboutUs,value,resources.getString(R.string.store_description)).show()

            }
        }
    }

    override fun onBackPressed()
    {
        super.onBackPressed()
        // The closing animation is applied after the activity has started to finish.
        CommonClass().EndActivityAnimation(this)
    }
    
    // Copies the parsed fields into the views and rebuilds the store pager. Once all three flags
    // are set it runs after every reply, so each step here has to cope with being run again.
    private fun setOfferDetails()
    {
        // The store logo fills the store image, with a loading drawable shown in the meantime.
        CommonClass().LoadPicassoImages(storelogo,findViewById<ImageView>(R.id.iv_store_image),R.drawable.imageloading)
        findViewById<TextView>(R.id.tv_offer_title).text=offerTitle
        findViewById<ShowMoreTextView>(R.id.tv_offer_description).text=description
        findViewById<TextView>(R.id.tv_like_count).text=likeCount
        findViewById<TextView>(R.id.tv_dislike_count).text=dislikeCount
        findViewById<TextView>(R.id.tv_store_name).text=storeName
        findViewById<TextView>(R.id.tv_store_name_address).text=(storeAddress)

        // The store average is shown exactly as sent, without reformatting.
        findViewById<TextView>(R.id.tv_users_in_store_exp).text=rating
        // A numeric comparison: 1.9 gives colorPrimary, 2 to 3.5 gives gold, 4.2 gives green. An
        // empty rating counts as 0.
        if((rating.toDoubleOrNull()?:0.0)<2.0)
        {
            findViewById<LinearLayout>(R.id.lnr_users_rating).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
        else if((rating.toDoubleOrNull()?:0.0)>=2.0&&(rating.toDoubleOrNull()?:0.0)<=3.5)
        {
            findViewById<LinearLayout>(R.id.lnr_users_rating).setBackgroundColor(ContextCompat.getColor(this, R.color.gold))
        }
        else
        {
            findViewById<LinearLayout>(R.id.lnr_users_rating).setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        }


        findViewById<TextView>(R.id.tv_about_store).text=aboutUs
        // The percentage is shown as sent, with a % sign added; an empty value shows only "%".
        findViewById<TextView>(R.id.tv_success_percentage).text=success_percentage+"%"
        findViewById<TextView>(R.id.tv_store_number).text=store_number

        if (description != "") {
            // Rewrites the field itself, once, so later readers of description, such as the
            // show-more popup, get the wrapped text. A null base URL loads the page as about:blank.
            if (!description.startsWith("<html><body>")) description = "<html><body>" + description + "</body></html>"
            findViewById<WebView>(R.id.webviewDescription).visibility = View.VISIBLE
            findViewById<WebView>(R.id.webviewDescription).loadDataWithBaseURL(null, description, "text/html", "utf-8", null)

        } else
            findViewById<WebView>(R.id.webviewDescription).visibility = View.GONE

        // setStoreDetails has already wrapped why_should in html and body tags, so it loads as it
        // is.
        if (why_should != "") {
            findViewById<Button>(R.id.btn_why_you_should).visibility = View.VISIBLE
            findViewById<WebView>(R.id.tv_why_should_visit_this_store).visibility = View.VISIBLE
            Log.e("why should",why_should)
           findViewById<WebView>(R.id.tv_why_should_visit_this_store).loadDataWithBaseURL(null, why_should, "text/html", "utf-8", null)

        } else {
            findViewById<Button>(R.id.btn_why_you_should).visibility = View.GONE
            findViewById<WebView>(R.id.tv_why_should_visit_this_store).visibility = View.GONE
        }
        Log.e("Stroimage adapter",storeImageArray.toString())
        if (storeImageArray != null) {
            // The adapter gets the store location, place id, name, address, images and categories
            // from the last store details reply.
            viewPagerAdapter = ViewPagerAdapter(
                supportFragmentManager,
                this@ActivityOfferDetails,
                4,
                latitude,
                longitude,
                storePlaceId,
                storeName,
                storeAddress,
                storeImageArray,
                storeCategories
            )
            findViewById<WrapContentHeightViewPager>(R.id.view_pager).setAdapter(viewPagerAdapter)
        }
        // This runs after every reply, so the listener of the last run is dropped first.
        findViewById<WrapContentHeightViewPager>(R.id.view_pager).clearOnPageChangeListeners()
        // Swiping a page moves the tab strip, and tapping a tab moves the pager through
        // onTabSelected, so the two stay in step.
        findViewById<WrapContentHeightViewPager>(R.id.view_pager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                findViewById(R.id.tabLayout)
            )
        )
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)

        if (store_whatsapp_number != "")
        {
            findViewById<ImageView>(R.id.imgWhatsapp).visibility = View.VISIBLE
        }
        else
        {
            findViewById<ImageView>(R.id.imgWhatsapp).visibility = View.GONE
        }

        // The click checks the number again, because the listener is set even when the icon is
        // hidden.
        findViewById<ImageView>(R.id.imgWhatsapp).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                if(store_whatsapp_number!="")
                whatsapp(this@ActivityOfferDetails,store_whatsapp_number)
            }
        })

        findViewById<ImageView>(R.id.imgCall).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(view: View?)
            {
                // ACTION_DIAL only opens the dialler with the number filled in, so no call
                // permission is needed.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$store_number")
                startActivity(intent)
            }
        })

    }

    // Parses the related offers reply into one section. On status 200 it moves the chain on to
    // store details before parsing, so the request goes out even if the parsing below fails.
    fun setRelatedList(value:String)
    {
        if(value!="")
        {
            try
            {
                // Cleared first, so each reply replaces the list rather than adding to it. A
                // non-200 or broken reply leaves the list empty.
                relatedList.clear()
                val jsonObject=JSONObject(value)
                val statusCode=jsonObject.getString("status_code")
                val message=jsonObject.optString("message")
                if(statusCode=="200")
                {
                    flagRelatedOffer=true
                    apicall("Store Details",ApiDetails().POST_METHOD)

                    // With no offers the section is not added, and the list stays empty.
                    val jsonArray=jsonObject.getJSONArray("data")
                    if(jsonArray.length()>0)
                    {
                        val parentPojo = HomeParentPojo()
                        val childList = ArrayList<HomeChildPojo>()

                        parentPojo.headerName = "Related Offers"
                        for(i in 0 until jsonArray.length())
                        {
                            val detailObject=jsonArray.getJSONObject(i)
                            val childPojo = HomeChildPojo()

                            // offer_image is a string that holds a JSON array. Removing the
                            // backslashes lets it parse, so [\"a.jpg\",\"b.jpg\"] becomes
                            // ["a.jpg","b.jpg"], which gives IMAGE_BASE_URL plus a.jpg.
                            val logo=commonTextValidations.ReplaceNull(detailObject.optString("offer_image")).replace("\\","")
                            try
                            {
                                val imageArray=JSONArray(logo)
                                if(imageArray.length()>0)
                                    childPojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(imageArray.getString(0))
                                else
                                    childPojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(detailObject.optString("store_logo"))
                            }
                            catch(e:Exception)
                            {
                                // A string that cannot be parsed falls back to the store logo, as
                                // an empty array does.
                                childPojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(detailObject.optString("store_logo"))
                            }
                            childPojo.name = commonTextValidations.ReplaceNull(detailObject.optString("offer_title"))
                            childPojo.id = commonTextValidations.ReplaceNull(detailObject.optString("offer_id"))
                            childPojo.location = commonTextValidations.ReplaceNull(detailObject.optString("store_name"))
                            childPojo.rating = commonTextValidations.ReplaceNull(detailObject.optString("storeAvgExp"))
                            // The offer on screen is left out of its own related list.
                            if(commonTextValidations.ReplaceNull(detailObject.optString("offer_id"))!=offer_id)
                            {
                                 current_offer_id=offer_id
                                childList.add(childPojo)
                            }
                        }

                        parentPojo.subMenuList = childList
                        relatedList.add(parentPojo)

                        // A new adapter is made so that it gets the current_offer_id set above.
                        adapter = HomeParentAdapter(this,relatedList,current_offer_id)

                        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled=false
                        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
                    }
                }
                else
                {
                    // On a non-200 status a token renewal is started; if it succeeds, the chain
                    // starts again from an offer details request.
                    apicall("Update Auth Token",ApiDetails().POST_METHOD)
                }
            }
            catch(e:Exception)
            {
                // The exception is caught here, so valuesfromServer still reaches its render check
                // afterwards.
                findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            }
        }
        else
        {
            // A failed request: the load ends as it stands, as for the other calls.
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }

        // The adapter is redrawn only when a section was built.
        if(relatedList.size>0)
            adapter.notifyDataSetChanged()
    }

    @Throws(JSONException::class)
    fun setTopImage(jsimageArray:JSONArray)
    {
        // Appends one full URL per entry to imageList, then sets the slider adapter even when the
        // array is empty.
        if(jsimageArray.length()>0)
        {
            for(i in 0 until jsimageArray.length())
            {
                val imagePojo=ImagePojo()
                imagePojo.image_url = ApiDetails().IMAGE_BASE_URL+commonTextValidations.ReplaceNull(jsimageArray.getString(i))
                imageList.add(imagePojo)
            }
        }
        imagePagerAdapter = ImagePagerAdapter(this, imageList,"Detail")
        findViewById<ViewPager>(R.id.image_view_pager).adapter = imagePagerAdapter
        // The slider starts on the first image.
        setImageAdapter(0)
    }

    @Throws(JSONException::class)
    fun setOfferCatalogImage(jsimageArray:JSONArray)
    {
        // Each entry becomes a full URL. The catalogue section shows only when at least one URL
        // was built.
        if(jsimageArray.length()>0)
        {
            for(i in 0 until jsimageArray.length())
            {
                catalogImageList.add(ApiDetails().IMAGE_BASE_URL+commonTextValidations.ReplaceNull(jsimageArray.getString(i)))
            }
        }

        if(catalogImageList.size==0)
        {
            findViewById<RelativeLayout>(R.id.relativeOfferCatalog).visibility = View.GONE
        }
        else
        {
            findViewById<RelativeLayout>(R.id.relativeOfferCatalog).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relativeOfferCatalog).setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    val intent =Intent(this@ActivityOfferDetails, CatalogActivity::class.java)
                    // The whole URL list and the store name go to the catalogue screen.
                    intent.putStringArrayListExtra("images",catalogImageList)
                    intent.putExtra("storeName",storeName)
                    startActivity(intent)
                    CommonClass().StartActivityAnimation(this@ActivityOfferDetails)
                }
            })
        }
    }

    // Links the dot tabs to the slider and records each swipe in current_position for SliderTimer.
    private fun setImageAdapter(position: Int)
    {
        findViewById<ViewPager>(R.id.image_view_pager).currentItem = position
        // setupWithViewPager gives tab_layout one tab per image page.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.image_view_pager))
        findViewById<ViewPager>(R.id.image_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener
        {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
            {
            }

            override fun onPageSelected(position: Int)
            {
                current_position = position
                findViewById<ViewPager>(R.id.image_view_pager).currentItem = position
            }

            override fun onPageScrollStateChanged(state: Int)
            {
            }
        })

        // A single image needs no indicator, so the dots are hidden.
        if (imageList.size == 1)
            findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
    }

    // Routes each reply by the name apicall gave it, then, once all three steps have loaded,
    // renders the screen and restarts the slider. Any exception that reaches the outer catch ends
    // the load with the content shown.
    override fun valuesfromServer(context: Context, values: String, flag: String)
    {
        try
        {
            if(flag.equals("Offer Detail",true))
            {
                val jsonObject=JSONObject(values)
                val statusCode=jsonObject.getString("status_code")
                val message=jsonObject.optString("message")
                if(statusCode=="200")
                {
                    // The next step is requested before this reply is parsed. flagOfferDetail is
                    // set before any parsing that could throw, so a later token renewal retries
                    // with "Update Offer Detail".
                    apicall("Related Offers",ApiDetails().POST_METHOD)
                    flagOfferDetail=true
                    val dataArray=jsonObject.getJSONArray("data")
                    if(dataArray.length()>0)
                    {
                        val detailObject=dataArray.getJSONObject(0)

                        offerTitle=commonTextValidations.ReplaceNull(detailObject.optString("offer_title"))
                        store_id=commonTextValidations.ReplaceNull(detailObject.optString("store_id"))
                        // The description is decoded by CommonClass here and wrapped in html by
                        // setOfferDetails.
                        description=CommonClass().decodeToString(commonTextValidations.ReplaceNull(detailObject.optString("offer_desc")))

                        // ratingDetails and offer_image have to be present: getJSONObject and
                        // getJSONArray throw otherwise, and the outer catch ends the load.
                        val offer=detailObject.getJSONObject("ratingDetails")
                        likeCount=offer.optString("upCount")
                        success_percentage=offer.optString("offerPercentage")
                        dislikeCount=offer.optString("downCount")

                        val jsimageArray=detailObject.getJSONArray("offer_image")
                        setTopImage(jsimageArray)

                        // The catalogue is optional. Without it the section keeps the visibility
                        // set in the layout.
                        if(detailObject.has("offer_catalogue"))
                        {
                            val jsimageCatalogArray=detailObject.getJSONArray("offer_catalogue")
                            setOfferCatalogImage(jsimageCatalogArray)
                        }
                    }
                }
                else
                {
                    apicall("Update Auth Token",ApiDetails().POST_METHOD)
                }
            }
            else if(flag.equals("Update Offer Detail",true))
            {
                val jsonObject=JSONObject(values)
                val statusCode=jsonObject.getString("status_code")
                val message=jsonObject.optString("message")
                if(statusCode=="200")
                {
                    // Only the counts and the percentage are refreshed. Asking for related offers
                    // again runs the rest of the chain, which renders the screen once more.
                    apicall("Related Offers",ApiDetails().POST_METHOD)
                    flagOfferDetail=true
                    val dataArray=jsonObject.getJSONArray("data")
                    if(dataArray.length()>0)
                    {
                        val detailObject=dataArray.getJSONObject(0)
                        val offer=detailObject.getJSONObject("ratingDetails")
                        likeCount=offer.optString("upCount")
                        dislikeCount=offer.optString("downCount")
                        success_percentage=offer.optString("offerPercentage")
                    }
                }
                else
                {
                    apicall("Update Auth Token",ApiDetails().POST_METHOD)
                }
            }
            else if(flag=="Update Auth Token")
            {
                try
                {
                    val jsonObject = JSONObject(values)
                    val statusCode = jsonObject.getString("status_code")
                    val message = jsonObject.optString("message")

                    if (statusCode == "200" && !tokenRenewed)
                    {
                        tokenRenewed = true
                        val dataObject = jsonObject.getJSONObject("data")
                        val token = dataObject.optString("token")
                        // The retry reads the token from preferences, so the new token is saved
                        // first.
                        context.setPrefAccessToken(token)
                        // Retries the first load with "Offer Detail" until it has succeeded, then with
                        // "Update Offer Detail", which calls the same endpoint but refreshes only the
                        // counts and percentage, then starts the chain again at "Related Offers". On
                        // non-200, a parse failure or a second renewal, the load ends as it stands.
                        apicall(if (flagOfferDetail) "Update Offer Detail" else "Offer Detail", ApiDetails().POST_METHOD)
                    }
                    else
                    {
                        findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
                    }
                }
                catch (e: Exception)
                {
                    findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
                }
            }
            else if(flag=="Related Offers")
            {
                setRelatedList(values)
            }
            else if(flag=="Store Details")
            {
                setStoreDetails(values)
            }
            else if(flag=="Offer Comment")
            {
                setCommentDetails(values)
            }
            else if(flag=="Offer Rating Up")
            {
                // The like and dislike replies are not read; each is only followed by a refresh of
                // the offer counts.
                apicall("Update Offer Detail",ApiDetails().POST_METHOD)
            }
            else if(flag=="Offer Rating Down")
            {
                apicall("Update Offer Detail",ApiDetails().POST_METHOD)
            }

            // True from the first full load onward, so every later reply, including like, dislike
            // and refresh replies, renders the screen again.
            if(flagOfferDetail&&flagRelatedOffer&&flagStoreDetail)
            {
                setOfferDetails()
                findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
                // The old timer is stopped before a new one is made, so repeated renders do not
                // stack sliders.
                if (timer != null)
                {
                    timer!!.cancel()
                    timer!!.purge()
                    timer = null
                }
                timer = Timer()
                if (imageList.size > 1)
                    // The first slide comes after 4 s and the next ones every 7 s. With one image
                    // or none, nothing is scheduled.
                    timer!!.scheduleAtFixedRate(SliderTimer(), 4000, 7000)
            }
        }
        catch(e:Exception)
        {
            // Any failure hides the progress view and shows the content view.
            Log.e("Exception ",e.toString())
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }
    }

    // On status 200 it clears the form and refreshes the offer; in both cases the server message
    // is shown in a snackbar.
    private fun setCommentDetails(values:String)
    {
        // An empty reply is ignored. The progress view is never shown for a comment, so nothing
        // needs restoring.
        if(values!="")
        {
            try
            {
                val jsonObject = JSONObject(values)
                val statusCode = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")

                if (statusCode == "200")
                {
                    findViewById<EditText>(R.id.et_comments).setText("")

                    // Setting a bar to 0 from code still calls onRatingChanged, which resets the
                    // matching field and redraws the average.
                    findViewById<RatingBar>(R.id.rb_location).rating=0.0f
                    findViewById<RatingBar>(R.id.rb_offer).rating=0.0f
                    findViewById<RatingBar>(R.id.rb_customer_friendly).rating=0.0f
                    findViewById<RatingBar>(R.id.rb_billing_experience).rating=0.0f
                    findViewById<RatingBar>(R.id.rb_overall_satisfaction).rating=0.0f

                    // The refresh runs the whole chain again, so the new review appears once store
                    // details return.
                    apicall("Update Offer Detail",ApiDetails().POST_METHOD)
                    CommonClass().ShowSnackBar(findViewById<Button>(R.id.btn_send),message,1200)
                }
                else
                {
                    CommonClass().ShowSnackBar(findViewById<Button>(R.id.btn_send),message,1200)
                }
            }
            catch(e:Exception)
            {

            }
        }
    }

    // Fills the store fields and the review list. On status 200 it marks the last step as done and
    // allows a fresh token renewal.
    private fun setStoreDetails(values:String)
    {
        if(values!="")
        {
            try
            {
                val jsonObject = JSONObject(values)
                val statusCode = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")

                if (statusCode == "200")
                {
                    commentList.clear()
                    // The flag is set before parsing, so if parsing fails below, the render check
                    // in valuesfromServer still passes with whatever fields were filled in.
                    flagStoreDetail=true
                    tokenRenewed=false

                    val dataArray=jsonObject.getJSONArray("data")
                    if(dataArray.length()>0)
                    {
                        val detailObject=dataArray.getJSONObject(0)

                        storelogo=ApiDetails().IMAGE_BASE_URL+commonTextValidations.ReplaceNull(detailObject.optString("store_logo"))
                        storeName=commonTextValidations.ReplaceNull(detailObject.optString("store_name"))
                        aboutUs=commonTextValidations.ReplaceNull(detailObject.optString("store_description"))
                        storePlaceId=commonTextValidations.ReplaceNull(detailObject.optString("store_place_id"))

                        // If a key is missing, the previous coordinate is kept.
                        if(detailObject.has("latitude"))
                            latitude= commonTextValidations.ReplaceNull(detailObject.optString("latitude")).convertToDouble()
                        if(detailObject.has("longitude"))
                            longitude=commonTextValidations.ReplaceNull(detailObject.optString("longitude")).convertToDouble()

                        // Address and location are joined as "address, location".
                        storeAddress=commonTextValidations.ReplaceNull(detailObject.optString("store_address"))+", "+commonTextValidations.ReplaceNull(detailObject.optString("store_location"))
                        why_should = CommonClass().decodeToString(commonTextValidations.ReplaceNull(detailObject.optString("store_features")))
                        // Wrapped only when there is text, so setOfferDetails can hide the section
                        // when the string is empty.
                        if (why_should != "") {
                            why_should = "<html><body>"+why_should + "</body></html>"

                        }

                        store_number=commonTextValidations.ReplaceNull(detailObject.optString("store_phone_number"))
                        store_whatsapp_number=commonTextValidations.ReplaceNull(detailObject.optString("store_whatsapp_number"))
                        // rating and users_rating both come from storeAvgExp.
                        rating=commonTextValidations.ReplaceNull(detailObject.optString("storeAvgExp"))

                        // store_image, storeCategories and storeExps have to be present. A missing
                        // one throws into the catch after the fields above have already been set.
                        storeImageArray = detailObject.getJSONArray("store_image")
                        storeCategories = detailObject.getJSONArray("storeCategories")
                        users_rating = commonTextValidations.ReplaceNull(detailObject.optString("storeAvgExp"))

                        storeExps = detailObject.getJSONArray("storeExps")

                        // Each review keeps its name, text, date and overall score as strings.
                        if(storeExps.length()>0)
                        {
                            for(i in 0 until storeExps.length())
                            {
                                val jsonData = storeExps.getJSONObject(i)
                                val commentPojo = CommentPojo()

                                commentPojo.name = commonTextValidations.ReplaceNull(jsonData.optString("name"))
                                commentPojo.comments = commonTextValidations.ReplaceNull(jsonData.optString("comments"))
                                commentPojo.review_created_at = commonTextValidations.ReplaceNull(jsonData.optString("review_created_at"))
                                commentPojo.rating_overall = commonTextValidations.ReplaceNull(jsonData.optString("rating_overall"))

                                commentList.add(commentPojo)
                            }
                        }

                        // The review list shows only when there is at least one review; a new
                        // adapter is made each time.
                        if(commentList.size>0)
                        {
                            findViewById<RecyclerView>(R.id.rv_comment).visibility = View.VISIBLE
                            commentAdapter = CommentAdapter(this, commentList)
                            findViewById<RecyclerView>(R.id.rv_comment).layoutManager = LinearLayoutManager(this)
                            findViewById<RecyclerView>(R.id.rv_comment).adapter = commentAdapter
                        }
                        else
                        {
                            findViewById<RecyclerView>(R.id.rv_comment).visibility = View.GONE
                        }
                    }
                }
                else
                {
                    apicall("Update Auth Token",ApiDetails().POST_METHOD)
                }
            }
            catch(e:Exception)
            {
                Log.e("exception",e.message)
                findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            }
        }
        else
        {
            // An empty reply, as from a failed request, ends the load as it stands.
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }
    }

    // Targets the WhatsApp conversation screen directly by component and package, passing the
    // number, exactly as given, inside a jid.
    fun whatsapp(activity:Activity,phone:String)
    {
        try
        {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = ComponentName("com.whatsapp","com.whatsapp.Conversation")
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.putExtra("jid", "$phone@s.whatsapp.net")
            intent.setPackage("com.whatsapp")
            // If WhatsApp is not installed, startActivity throws, and the catch shows the error in
            // a toast.
            activity.startActivity(intent)
        }
        catch (e:Exception)
        {
            Toast.makeText(activity, "Error/n$e", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?)
    {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?)
    {
        // Dims the tab being left.
        setTabFont("unselect",tab!!.position)
    }

    override fun onTabSelected(tab: TabLayout.Tab?)
    {
        // Moves the store pager to the tapped tab, then highlights the tab.
        findViewById<WrapContentHeightViewPager>(R.id.view_pager).currentItem = tab!!.position
        setTabFont("select",tab.position)
    }

    // Stores the new score of whichever bar changed, then redraws the average and its colour from
    // all five scores.
    override fun onRatingChanged(ratingBar: RatingBar?, ratingValue: Float, fromUser: Boolean)
    {
        if (ratingBar == findViewById<RatingBar>(R.id.rb_location))
        {
            LocationRating=ratingValue
            Log.e("Location rating",ratingValue.toString())
        }
        else if (ratingBar == findViewById<RatingBar>(R.id.rb_offer))
        {
            OfferRating=ratingValue
            Log.e("Offer rating",ratingValue.toString())
        }
        else if (ratingBar == findViewById<RatingBar>(R.id.rb_customer_friendly))
        {
            CustomerRating=ratingValue
            Log.e("COffer rating",ratingValue.toString())
        }
        else if (ratingBar == findViewById<RatingBar>(R.id.rb_billing_experience))
        {
            BillingRating=ratingValue
            Log.e("BOffer rating",ratingValue.toString())
        }
        else if (ratingBar == findViewById<RatingBar>(R.id.rb_overall_satisfaction))
        {
            OverallRating=ratingValue
            Log.e("OOffer rating",ratingValue.toString())
        }

        // Dividing each score by 5 and adding the results gives the mean. Scores of 4, 4, 3, 3 and
        // 2 give 0.8+0.8+0.6+0.6+0.4 = 3.2, shown as 3.2 on a gold background.
        val userRating=(LocationRating/5+OfferRating/5+CustomerRating/5+BillingRating/5+OverallRating/5)
        // This text is formatted in the default locale, unlike the strings compared below.
        findViewById<TextView>(R.id.tv_user_in_store_exp).text=String.format("%.1f", userRating)



        // Thresholds are tested on the one-decimal string, written with a dot in every locale,
        // character by character: below "2.0" gives colorPrimary, "2.0" through "3.5" inclusive
        // gives gold, above that gives green. For example, 3.5 gives gold and 3.6 gives green.
        if(String.format(Locale.US, "%.1f", userRating).compareTo("2.0")<0)
        {
            findViewById<LinearLayout>(R.id.lnr_rating).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
        else if(String.format(Locale.US, "%.1f", userRating).compareTo("2.0")>=0&&String.format(Locale.US, "%.1f", userRating).compareTo("3.5")<=0)
        {
            findViewById<LinearLayout>(R.id.lnr_rating).setBackgroundColor(ContextCompat.getColor(this, R.color.gold))
        }
        else
        {
            findViewById<LinearLayout>(R.id.lnr_rating).setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()
        // Cancelling the timer means no further slides are scheduled after the activity is gone.
        if (timer != null)
        {
            timer!!.cancel()
        }
    }

    // Runs on the timer's own thread, so the page change is posted to the UI thread.
    inner class SliderTimer : TimerTask()
    {
        override fun run()
        {
            // Advance the top image slider, wrapping back to the first image
            runOnUiThread {
                // With 3 images the position goes 0, 1, 2, then back to 0.
                if (current_position < imageList.size - 1)
                    current_position++
                else
                    current_position = 0
                findViewById<ViewPager>(R.id.image_view_pager).currentItem = current_position
            }
        }
    }
}
