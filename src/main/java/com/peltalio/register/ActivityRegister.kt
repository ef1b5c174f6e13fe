/*
 * Runs a sign-up screen that checks the form fields in a fixed order and sends them as a JSON body
 * to the register endpoint, with the stored access token as the Authorization header. Replies come
 * back through valuesfromServer, which branches on the same name string that apicall was given. On
 * success it saves the returned user to preferences and opens the dashboard. If the server reports
 * an expired token, it fetches a new token, saves it, and calls apicall("Register") again, which
 * re-reads the fields from the screen.
 */
package com.peltalio.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.setPrefAccessToken

import org.json.JSONObject

class ActivityRegister : BaseActivity(), GetValuesFromApi {
    /**
     * Starts empty, so the first tap on the eye icon takes the else branch, sets "Show" and
     * reveals the text. Any value other than "Show" counts as hidden.
     */
    var passwordVisibility = ""
    /**
     * Works the same way as passwordVisibility, but for the confirm-password field.
     */
    var confirmPasswordVisibility = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        init()
    }

   /**
    * Sets the header title and attaches a separate Onclick instance to each of the four tappable
    * views. All of them share the dispatch in Onclick.onClick.
    */
   private fun init() {
        findViewById<TextView>(R.id.tv_title).text= resources.getString(R.string.register)

        findViewById<Button>(R.id.btn_register).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_password).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_confirm_password).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(Onclick())
    }

    /**
     * Chooses a branch by comparing the tapped view with the views looked up by id. A view that
     * matches none of the four ids does nothing.
     */
    inner class Onclick : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view) {
                findViewById<ImageView>(R.id.iv_password) -> {
                    // Switches between masked input (PasswordTransformationMethod) and plain text
                    // (HideReturnsTransformationMethod), and swaps the icon so it matches the new
                    // state.
                    if (passwordVisibility == "Show") {
                        passwordVisibility = "Hide"
                        findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_password).setImageResource(R.drawable.ic_password_hide)
                    }
                    else {
                        passwordVisibility = "Show"
                        findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_password).setImageResource(R.drawable.ic_password_visible)
                    }
                }
                findViewById<ImageView>(R.id.iv_confirm_password)-> {
                    if (confirmPasswordVisibility == "Show") {
                        confirmPasswordVisibility = "Hide"
                        findViewById<EditText>(R.id.et_confirm_password).transformationMethod = PasswordTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_confirm_password).setImageResource(R.drawable.ic_password_hide)
                    }
                    else {
                        confirmPasswordVisibility = "Show"
                        findViewById<EditText>(R.id.et_confirm_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
                        findViewById<ImageView>(R.id.iv_confirm_password).setImageResource(R.drawable.ic_password_visible)
                    }
                }
                // The checks run in order and stop at the first failure, so only one field gets
                // focus and an error per tap. For example, an empty name hides any problem with
                // the email. The request is sent only when every check passes.
                findViewById<Button>(R.id.btn_register) -> {
                    if (findViewById<EditText>(R.id.et_name).text.toString() == "") {
                        findViewById<EditText>(R.id.et_name).requestFocus()
                        findViewById<EditText>(R.id.et_name).error = resources.getString(R.string.name_error)
                    } else if (findViewById<EditText>(R.id.et_email).text.toString() == "") {
                        findViewById<EditText>(R.id.et_email).requestFocus()
                        findViewById<EditText>(R.id.et_email).error =resources.getString(R.string.email_error)
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.et_email).text.toString()).matches()) {
                        findViewById<EditText>(R.id.et_email).requestFocus()
                        findViewById<EditText>(R.id.et_email).error = resources.getString(R.string.enter_valid_email)
                    } else if (findViewById<EditText>(R.id.et_mobile_no).text.toString() == "") {
                        findViewById<EditText>(R.id.et_mobile_no).requestFocus()
                        findViewById<EditText>(R.id.et_mobile_no).error =resources.getString(R.string.mobile_no_error)
                    } else if (findViewById<EditText>(R.id.et_password).text.toString() == "") {
                        findViewById<EditText>(R.id.et_password).requestFocus()
                        findViewById<EditText>(R.id.et_password).error = resources.getString(R.string.password_error)
                    }  else if (findViewById<EditText>(R.id.et_password).text.toString().trim() .length < 6) {
                        findViewById<EditText>(R.id.et_password).requestFocus()
                        findViewById<EditText>(R.id.et_password).error = resources.getString(R.string.password_minimum_error)
                    } else if (findViewById<EditText>(R.id.et_confirm_password).text.toString() == "") {
                        findViewById<EditText>(R.id.et_confirm_password).requestFocus()
                        findViewById<EditText>(R.id.et_confirm_password).error = resources.getString(R.string.confirm_password_error)
                    } else if (findViewById<EditText>(R.id.et_password).text.toString() != findViewById<EditText>(  R.id.et_confirm_password ).text.toString() ) {
                        findViewById<EditText>(R.id.et_confirm_password).requestFocus()
                        findViewById<EditText>(R.id.et_confirm_password).error = resources.getString(R.string.password_match_error)
                    } else
                        apicall("Register", ApiDetails().POST_METHOD)
                }
                findViewById<ImageView>(R.id.iv_back) -> {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Without a connection, neither request is sent and a network-error snackbar is shown instead.
     * Any apiname other than "Register" runs the token-refresh request, and its reply arrives in
     * valuesfromServer under that same name.
     */
    fun apicall(apiname: String, apitype: String) {
        val context: Context = this
        if (commonTextValidations.checkInternetConnection(context)) {
            if (apiname == "Register") {
                val header = JSONObject()
                val par = JSONObject()
                val backgroundTask = BackGroundTask(context, true, this, apitype, apiname)
                // Reads the token at call time, so the retry after a refresh sends the newly saved
                // token.
                header.put("Authorization", context.getPrefAccessToken())
                par.put("name", findViewById<EditText>(R.id.et_name).text.toString())
                par.put("email", findViewById<EditText>(R.id.et_email).text.toString())
                par.put("mobile_number",findViewById<EditText>(R.id.et_mobile_no).text.toString())
                par.put("password", findViewById<EditText>(R.id.et_password).text.toString())
                // The field values are read when the request is built, not when the form was
                // validated. The body does not include the confirm-password value.
                backgroundTask.execute(ApiDetails().REGISTER, par.toString(), header.toString())
            } else {
                // The token request gets its body from CommonClass().SetUserToken and sends an
                // empty header string.
                val requestparam = CommonClass().SetUserToken(this)
                val backGroundTask = BackGroundTask(context, true, this, apitype, apiname)
                backGroundTask.execute(ApiDetails().GENERATE_AUTH_TOKEN,requestparam.toString(),"")
            }
        } else CommonClass().ShowSnackBar( findViewById<Button>(R.id.btn_register),resources.getString(R.string.network_error),1200)
    }

    /**
     * Runs the default back handling first, then the exit animation. The back icon in Onclick also
     * goes through here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        CommonClass().EndActivityAnimation(this)
    }

    /**
     * The flag is the apiname passed to apicall, and it decides which reply handler runs. Flags
     * other than the two handled here are ignored.
     */
    override fun valuesfromServer(context: Context, values: String, flag: String) {
        // "" (the request failed) or a reply that cannot be read shows the network error.
        if (flag == "Register") try {
            val jsonObject = JSONObject(values)
            // status_code is read as a string and compared with "200". If the key is missing,
            // getString throws and the catch shows the network error.
            val status_code = jsonObject.getString("status_code")
            val  msg =jsonObject.optString("message")
            if (status_code ==  "200") {
                // On a 200 reply, a missing "data" object or "user_info" array also throws into
                // the catch. An empty user_info array leaves the screen unchanged with no message.
                val data = jsonObject.getJSONObject("data")
                val user_info = data.getJSONArray("user_info")
                if (user_info.length() > 0) {
                    // Only the first entry of user_info is used. Each field is passed through
                    // ReplaceNull before being saved under its preference key.
                    val  user = user_info.getJSONObject(0);
                    commonTextValidations.SetPrefString( context, "UserID", commonTextValidations.ReplaceNull( user.optString( "id")  )  )
                    commonTextValidations.SetPrefString( context, "UserName", commonTextValidations.ReplaceNull( user.optString( "name")  )  )
                    commonTextValidations.SetPrefString( context, "UserEmail", commonTextValidations.ReplaceNull( user.optString( "email")  )  )
                    commonTextValidations.SetPrefString( context, "UserPassword", commonTextValidations.ReplaceNull( user.optString( "password")  )  )
                    commonTextValidations.SetPrefString( context, "UserMobileNumber", commonTextValidations.ReplaceNull( user.optString( "mobile_number")  )  )
                    commonTextValidations.SetPrefString( context, "UserType", commonTextValidations.ReplaceNull( user.optString( "user_type")  )  )
                    // Stored together with the user fields above, after them and before the
                    // dashboard is opened.
                    commonTextValidations.SetPrefString( context, "IsLoggedIn", "1")

                    context.startActivity(Intent(context, ActivityDashboard::class.java))
                    CommonClass().StartActivityAnimation(this)
                    // Clears this activity and the ones below it in the task, so pressing back on
                    // the dashboard does not return to registration.
                    finishAffinity()
                }
            }  else if (msg.equals( "Token Expired!", ignoreCase = true )  ) {
                apicall("Update Auth Token", ApiDetails().POST_METHOD)
            }  else CommonClass().ShowSnackBar( findViewById<Button>(R.id.btn_register),  msg, 1200)
        } catch (e: Exception) {
            CommonClass().ShowSnackBar( findViewById<Button>(R.id.btn_register), resources.getString(R.string.network_error), 1200)
        } else if (flag == "Update Auth Token") {
            try {
                // A non-200 reply from the token request leaves the screen unchanged, and
                // registration is not retried.
                val jsonobject = JSONObject(values)
                val status_code = jsonobject.getString("status_code")
                if (status_code ==  "200") {
                    val data = jsonobject.getJSONObject("data")
                    val token = data.optString("token")
                    // The new token is saved before the retry, because apicall reads the
                    // Authorization header from preferences.
                    context.setPrefAccessToken(token)
                    apicall("Register", ApiDetails().POST_METHOD)
                }
            } catch (e: Exception) {
                CommonClass().ShowSnackBar( findViewById<Button>(R.id.btn_register), resources.getString(R.string.network_error), 1200)
            }
        }
    }
}
