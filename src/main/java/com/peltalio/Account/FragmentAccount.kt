/*
 * Shows the signed-in user's account details. Once the view exists, it posts a request carrying
 * the "UserID" value from commonTextValidations.GetPrefString and the token from
 * getPrefAccessToken through BackGroundTask. The reply comes back through valuesfromServer into
 * setAccount, which parses the JSON and fills the name, email and mobile fields. The fragment must
 * be hosted by ActivityDashboard, which supplies the context and the token. When there is no
 * connection, the reply is empty or the JSON cannot be read, the profile and details panels are
 * hidden and the error panel shows the network error instead.
 */
package com.peltalio.Account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.peltalio.BaseFragment
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.login.ActivityLogin
import com.peltalio.utils.extension.getPrefAccessToken

import org.json.JSONObject

class FragmentAccount : BaseFragment(), GetValuesFromApi {
    /**
     * Set in onCreateView; showNetworkError and the offline branch of apiCall both hide it, so
     * onCreateView must have run before either of them.
     */
    lateinit var btn_signin: Button
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_account, container, false)

        btn_signin = view.findViewById<Button>(R.id.btn_signin)


        // Opens the login screen; the button stays visible unless a network error is shown.
        btn_signin.setOnClickListener {
            startActivity(Intent(context, ActivityLogin::class.java))
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only after onCreateView has returned the view, because the offline branch of
        // apiCall reads views through requireView and would throw before that.
        init()
    }

    fun init() {
        // The "Categories" name and POST type go only to the BackGroundTask constructor; the
        // address actually requested is ApiDetails().GET_ACCOUNT_DETAILS.
        apiCall("Categories", ApiDetails().POST_METHOD)
    }

    fun apiCall(apiName: String, apiType: String) {
        // The cast throws if the fragment has no activity or is hosted by anything other than
        // ActivityDashboard.
        var myActivity = activity as ActivityDashboard

        if (commonTextValidations.checkInternetConnection(myActivity)) {
            var dataObject = JSONObject()

            var parent = JSONObject()


            // The fragment passes itself as the GetValuesFromApi receiver, so the reply arrives in
            // valuesfromServer.
            var backGroundTask = BackGroundTask(
                myActivity,
                false,
                this,
                apiType,
                apiName
            )

            // The header JSON carries the token under "Authorization" and the body JSON carries
            // user_id; execute receives them as strings in the order URL, body, header.
            parent.put("Authorization", myActivity.getPrefAccessToken())
            dataObject.put("user_id",commonTextValidations.GetPrefString(myActivity,"UserID"))

            backGroundTask.execute(
                ApiDetails().GET_ACCOUNT_DETAILS,
                dataObject.toString(),
                parent.toString()
            )
        } else {
            // Puts the panels in the same state as showNetworkError, but through requireView,
            // since the view is known to exist at this point.
            requireView().findViewById<LinearLayout>(R.id.lay_profile).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lay_details).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.lay_error).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_error).text =
                myActivity.resources.getString(R.string.network_error)
            btn_signin.visibility = View.GONE
        }
    }

    /**
     * The context and flag are ignored; every reply, including an empty one, goes to setAccount.
     */
    override fun valuesfromServer(context: Context, values: String, flag: String) {
        setAccount(values)
    }

    fun setAccount(values: String) {
        // An empty response (the request failed) or one that cannot be read shows the network
        // error in the error panel.
        if (values != "") {
            try {
                var jsonobj = JSONObject(values)

                // getString throws JSONException when status_code is missing, which lands in the
                // catch below and shows the network error.
                var statusCode = jsonobj.getString("status_code")

                // This check comes before the status code, so this exact message shows the error
                // panel whatever status_code says; here tv_error keeps its previous text and
                // btn_signin keeps its visibility.
                if (jsonobj.optString("message") == "No data found!") {
                    requireView().findViewById<LinearLayout>(R.id.lay_profile).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lay_details).visibility =
                        View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.lay_error).visibility =
                        View.VISIBLE

                } else if (statusCode == "200") {


                    // A status other than "200" without that message, or a 200 reply whose data
                    // array is empty, leaves the screen as it was.
                    var dataArray = jsonobj.getJSONArray("data")
                    if (dataArray.length() > 0) {
                        // Each element overwrites the same three text views, so only the last one
                        // stays visible: with entries for A then B, tv_name ends up holding B's
                        // name.
                        for (i in 0 until dataArray.length()) {

                            var dataObject = dataArray.getJSONObject(i)
                            var accountPojo = AccountPojo()

                            // optString yields an empty string for a missing key, and each value
                            // passes through commonTextValidations.ReplaceNull before it is shown.
                            accountPojo.name = commonTextValidations.ReplaceNull(
                                dataObject.optString(
                                    "name"
                                )
                            )
                            accountPojo.email = commonTextValidations.ReplaceNull(
                                dataObject.optString(
                                    "email"
                                )
                            )
                            accountPojo.mobilenumber = commonTextValidations.ReplaceNull(
                                dataObject.optString(
                                    "mobile_number"
                                )
                            )
                            accountPojo.status = commonTextValidations.ReplaceNull(
                                dataObject.optString(
                                    "status"
                                )
                            )


                            requireView().findViewById<TextView>(R.id.tv_name).text = accountPojo.name
                            requireView().findViewById<TextView>(R.id.tv_email).text = accountPojo.email
                            requireView().findViewById<TextView>(R.id.tv_mobile).text = accountPojo.mobilenumber
                            requireView().findViewById<LinearLayout>(R.id.lay_profile).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.lay_details).visibility =
                                View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.lay_error).visibility =
                                View.GONE


                        }
                    }
                }
            } catch (e: Exception) {
                // This also catches the IllegalStateException from requireView when the reply
                // arrives after the view is destroyed; showNetworkError then returns without
                // touching any view.
                showNetworkError()
            }

        } else showNetworkError()
    }

    /**
     * The error panel with the network error, as with no connection. Nothing is shown once the
     * view is gone.
     */
    fun showNetworkError() {
        val view = view ?: return
        view.findViewById<LinearLayout>(R.id.lay_profile).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.lay_details).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.lay_error).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tv_error).text = resources.getString(R.string.network_error)
        btn_signin.visibility = View.GONE
    }


    companion object {
        /**
         * Creates the fragment with no arguments; all of its data comes from the request made in
         * init.
         */
        fun newInstance() = FragmentAccount()
    }


}
