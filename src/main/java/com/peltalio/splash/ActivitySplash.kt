/*
 * Runs the app's startup chain: it gets the Firebase instance token, registers the device if no
 * device id is stored, then asks for an auth token, then runs an update check, and finally routes
 * to onboarding, the dashboard or an update dialog. Each request goes through BackGroundTask with
 * a label, and its reply comes back to valuesfromServer, which picks the branch by that label and
 * starts the next step on a 200 status. Steps pass data to one another only through stored
 * preferences: the Firebase key, the device id, the access token and the visit flag. A failure at
 * any step stops the chain with an alert.
 */
package com.peltalio.splash

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AlertDialog

import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.peltalio.BaseActivity
import com.peltalio.OnBoarding.OnBoardingActivity
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.utils.extension.getPrefFirebaseKey
import com.peltalio.utils.extension.getPrefUserDeviceId
import com.peltalio.utils.extension.getPrefVisit
import com.peltalio.utils.extension.setPrefAccessToken
import com.peltalio.utils.extension.setPrefFirebaseKey
import com.peltalio.utils.extension.setPrefUserDeviceId
import com.peltalio.utils.extension.setPrefVisit

import org.json.JSONObject

class ActivitySplash  : BaseActivity(), GetValuesFromApi {
    val handler = Handler()
    lateinit var runnable: Runnable

    /**
     * Shared callback for all three requests; flag is the label given to BackGroundTask, so the
     * labels here and at the call sites must match exactly, and an unknown flag is ignored. A
     * non-200 status shows the server message with an OK button, which only dismisses the dialog,
     * so the chain stops on the splash screen.
     */
    override fun valuesfromServer(context: Context, values: String, flag: String) {
        try {
            if (flag == "Add Device Token") {
                val jsonObject = JSONObject(values)
                // getString throws if status_code is absent, which lands in the catch below and
                // shows the CLOSE alert.
                val status_code = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")
                if (status_code == "200") {
                    val data = jsonObject.getJSONObject("data")
                    val userDeviceTokenId = data.optString("user_device_token_id")
                    // Storing the id makes later launches skip registration, because
                    // accessFCMToken only registers when this preference is empty.
                    this@ActivitySplash.setPrefUserDeviceId(userDeviceTokenId)
                    callAccessTokenAPI()
                } else {
                    showSettingsAlert("OK", message)
                }
            } else if (flag == "Generate Auth Token") {
                val jsonObject = JSONObject(values)
                val status_code = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")
                if (status_code == "200") {

                    val data = jsonObject.getJSONObject("data")
                    val token = data.optString("token")
                    // The token is saved before the update check starts.
                    this@ActivitySplash.setPrefAccessToken(token)
                    callApplicationUpdate()

                } else {
                    showSettingsAlert("OK", message)
                }
            } else if (flag == "Force Update") {

                val jsonObject = JSONObject(values)
                val status_code = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")

                if (status_code == "200") {
                    val data = jsonObject.getJSONObject("data")
                    val status = data.optString("status")
                    // A status of "1" shows the update dialog; any other value, including a
                    // missing one, goes on to the next screen.
                    moveToHome(status)
                } else {
                    showSettingsAlert("OK", message)
                }
            }

        } catch (e: Exception) {
            // "" (the request failed) or a reply that cannot be read
            showSettingsAlert("CLOSE", getString(R.string.network_error))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Starts the startup chain; the later steps are only reached through the callbacks that
        // follow.
        accessFCMToken()
    }

    /**
     *
     * access firebasetoken
     * from firebase api
     * from device
     */
    fun accessFCMToken() {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // The listeners are bound to this activity, so the Tasks API removes them when the
        // activity stops.
        firebaseInstanceId.instanceId.addOnSuccessListener(this,
            OnSuccessListener { instanceIdResult -> // instance id token is unique id for firebase
            val mToken = instanceIdResult.token
                this@ActivitySplash.setPrefFirebaseKey(mToken)
                // An empty device id means the device has not been registered yet; registering
                // first leads into callAccessTokenAPI through the "Add Device Token" reply.
                if (this@ActivitySplash.getPrefUserDeviceId() == "")
                    callUpdateFirebaseToken()
                else
                    callAccessTokenAPI()
            })
            .addOnFailureListener(this) { showSettingsAlert("CLOSE", getString(R.string.network_error)) }
    }

    fun callAccessTokenAPI() {
        // Without a connection the CLOSE alert is shown, and tapping it finishes the activity.
        if (commonTextValidations.checkInternetConnection(this)) {
            val valueObj = CommonClass().SetUserToken(this)
            BackGroundTask(
                this, true, this,
                ApiDetails().POST_METHOD, "Generate Auth Token"
            ).execute(
                ApiDetails().GENERATE_AUTH_TOKEN,
                valueObj.toString(), ""
            )
        } else {
            showSettingsAlert(
                "CLOSE",
                getString(R.string.network_error)
            )
        }
    }

    fun callUpdateFirebaseToken(){
        if (commonTextValidations.checkInternetConnection(this)) {
            val valueObj = JSONObject()
            // Reads the key saved in the token success listener, so this must run after that
            // listener.
            valueObj.put("device_token",this@ActivitySplash.getPrefFirebaseKey())
            valueObj.put("device_type","android")
            BackGroundTask(
                this@ActivitySplash, true, this@ActivitySplash,
            ApiDetails().POST_METHOD, "Add Device Token"
        ).execute(
            ApiDetails().ADD_DEVICE_TOKEN,
            valueObj.toString(), ""
            )
        } else {
            showSettingsAlert(
                "CLOSE",
                getString(R.string.network_error)
            )
        }
    }

    fun callApplicationUpdate(){
        if (commonTextValidations.checkInternetConnection(this)){
            val valueObject=JSONObject()
            valueObject.put("device_token",this@ActivitySplash.getPrefFirebaseKey())
            // The server's reply status, not a check in this code, decides whether the update
            // dialog appears.
            valueObject.put("app_version","1.2")
            BackGroundTask(this@ActivitySplash,true,this@ActivitySplash,ApiDetails().POST_METHOD,
            "Force Update").execute(ApiDetails().APP_UPDATE_CHECK,valueObject.toString(),"")
        }else{
            showSettingsAlert("CLOSE",getString(R.string.network_error))
        }
    }

    private fun moveToHome(status:String) {
        if (status.equals("1")){
            showUpdateAlert()
        }else {
            // An empty visit preference marks the first launch; setting it to "yes" before
            // starting onboarding sends later launches straight to the dashboard.
            if (this@ActivitySplash.getPrefVisit().equals("")) {
                this@ActivitySplash.setPrefVisit("yes")
                startActivity(Intent(this@ActivitySplash, OnBoardingActivity::class.java))
                CommonClass().StartActivityAnimation(this@ActivitySplash)
            } else {
                startActivity(Intent(this@ActivitySplash, ActivityDashboard::class.java))
                CommonClass().StartActivityAnimation(this@ActivitySplash)
            }
            // Finishing removes the splash screen from the back stack, so Back on the next screen
            // does not return here.
            finish()
        }
    }
    /**
     * A non-cancelable dialog with only an Update button. The market URI needs an installed store
     * app; when no activity handles it, ActivityNotFoundException triggers the https link, which
     * opens in a browser.
     */
    private fun showUpdateAlert() {
        val alert = AlertDialog.Builder(this@ActivitySplash)
        alert.setTitle("Please Update the App")
        alert.setMessage("A new version of this app is available. Please update it")
        alert.setCancelable(false)
        alert.setPositiveButton(
            "Update"
        ) { dialog, which ->
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.peltalio")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.peltalio")
                    )
                )
            }
        }
        alert.show()
    }
    /**
     * type is both the button label and the action: "CLOSE" finishes the activity after
     * dismissing, while any other label, such as "OK", only dismisses.
     */
    fun showSettingsAlert(type: String, msg: String) {
        val alertDialog =
            AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.app_name))
        alertDialog.setCancelable(false)
        alertDialog.setMessage(msg)
        alertDialog.setPositiveButton(type) { dialog, which ->
            dialog.cancel()
            if (type == "CLOSE") finish()
        }
        alertDialog.show()
    }
}
