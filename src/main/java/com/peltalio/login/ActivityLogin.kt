/*
 * Login screen offering email/password sign-in plus Google and Facebook buttons. The sign-in
 * button validates the fields and then calls apicall("Login"), which posts through BackGroundTask;
 * the reply returns to valuesfromServer with the api name as flag. On status 200 the first
 * user_info record is saved to preferences and the dashboard replaces the task. A "Token Expired!"
 * reply triggers "Update Auth Token", which stores the new token and sends Login again. Google
 * results arrive in onActivityResult under RC_SIGN_IN, and Facebook results are forwarded to
 * callbackManager when type is "facebook".
 */
package com.peltalio.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.register.ActivityRegister
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.setPrefAccessToken
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

class ActivityLogin : BaseActivity(), GetValuesFromApi {

    /**
     * Starts empty, so the first eye tap falls into the else branch and reveals the password;
     * after that it alternates between "Show" and "Hide".
     */
    var passwordVisibility: String = ""


    /**
     * Request code for the Google sign-in intent; onActivityResult matches on it to recognise the
     * Google reply.
     */
    val RC_SIGN_IN = 100

    private var mGoogleSignInClient: GoogleSignInClient? = null

    private lateinit var loginButton: LoginButton
    private lateinit var callbackManager: CallbackManager

    /**
     * Set to "google" or "facebook" by the click handler before each social login;
     * onActivityResult forwards to callbackManager only while it is "facebook".
     */
    internal var type: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()


        // Asks for the email on top of the default sign-in. The client is built once here and
        // reused by the Google click and by signOut.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        loginButton = findViewById<LoginButton>(R.id.login_button)
        loginButton.setPermissions(listOf("email"))

        // Callback registration
        callbackManager = CallbackManager.Factory.create()
        // This callback fires only if callbackManager is fed the activity result, which
        // onActivityResult does when type is "facebook".
        loginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {

                // After a successful Facebook login, a Graph "me" request fetches the profile
                // asynchronously with the returned access token.
                val request = GraphRequest.newMeRequest(
                        loginResult.accessToken
                ) { user, response ->
                    try {
                        val id = user.getString("id")
                        val name = user.getString("name")


                        var email = ""
                        // Email can be absent from the reply even with the email permission, so
                        // has() is checked before reading it.
                        if (user.has("email"))
                            email = user.getString("email")


                        // Ends the Facebook session once the profile has been read.
                        if (LoginManager.getInstance() != null)
                            LoginManager.getInstance().logOut()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val parameters = Bundle()
                parameters.putString("fields", "id,name,email")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Log.e("error", "Cancel")
            }

            override fun onError(exception: FacebookException) {
            }
        })
    }

    private fun init() {

        // Each view gets its own Onclick; the handler tells them apart by comparing the clicked
        // view with the views found by id.
        findViewById<Button>(R.id.btn_signin).setOnClickListener(Onclick())
        findViewById<LinearLayout>(R.id.lnr_no_account).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_password).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.imgGoogle).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.imgFacebook).setOnClickListener(Onclick())
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code reaches the Facebook callback manager only when Facebook was the
        // last social button tapped.
        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleSignInResult(result!!)
        } else if (type == "facebook") {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }

    }


    private fun handleSignInResult(result: GoogleSignInResult) {
        // A successful result with an account reads the profile and then signs out of the Google
        // client. A null account or a failed result shows a toast instead.
        if (result.isSuccess) {
            val acct = result.signInAccount
            if (acct != null) {
                val id = acct.id
                val firstname = acct.givenName
                val lastname = acct.familyName
                val email = acct.email
                val avatar = acct.photoUrl
                signOut()
            } else {
                Toast.makeText(this, "Authentication failure", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show()
        }
    }

    private fun signOut() {
        mGoogleSignInClient?.signOut()
    }


    //setting the values in the api and converting into json format
    fun apicall(apiname: String, apitype: String) {
        // Without a connection, only a snackbar is shown. "Login" sends email and password as the
        // JSON body, with the stored access token as the Authorization header. Any other apiname
        // takes the token-refresh path: the SetUserToken body goes to GENERATE_AUTH_TOKEN with an
        // empty header.
        if (commonTextValidations.checkInternetConnection(this)) {
            if (apiname == "Login") {
                val parameters = JSONObject()
                val header = JSONObject()

                // apiname goes into the task, and valuesfromServer receives it back as flag to
                // choose the reply branch.
                val backTask = BackGroundTask(this, true, this, apitype, apiname)

                header.put("Authorization", getPrefAccessToken())
                parameters.put("email", et_email.text.toString())
                parameters.put("password", et_password.text.toString())
                backTask.execute(ApiDetails().LOGIN, parameters.toString(), header.toString())
            } else {
                val parameters = CommonClass().SetUserToken(this)
                val backTask = BackGroundTask(this, true, this, apitype, apiname)
                backTask.execute(ApiDetails().GENERATE_AUTH_TOKEN, parameters.toString(), "")
            }
        } else {
            CommonClass().ShowSnackBar(btn_signin, resources.getString(R.string.network_error), 1200)
        }
    }

    //onBackpress method with exit animation
    public override fun onBackPressed() {
        super.onBackPressed()
        CommonClass().EndActivityAnimation(this)
    }

    override fun valuesfromServer(context: Context, values: String, flag: String) {
        // "" (the request failed) or a reply that cannot be read shows the network error.
        if (flag == "Login") try {
            val resp = JSONObject(values)
            // status_code is compared as a string. For example,
            // {"status_code":"200","data":{"user_info":[{...}]}} saves the first user entry. An
            // empty user_info array does nothing, and a missing data key throws into the
            // network-error snackbar.
            val statusCode = resp.getString("status_code")
            val message = resp.optString("message")
            if (statusCode == "200") {
                val users = resp.getJSONObject("data").getJSONArray("user_info")
                if (users.length() > 0) {
                    val user = users.getJSONObject(0)
                    commonTextValidations.SetPrefString(context, "UserID", commonTextValidations.ReplaceNull(user.optString("id")))
                    commonTextValidations.SetPrefString(context, "UserName", commonTextValidations.ReplaceNull(user.optString("name")))
                    commonTextValidations.SetPrefString(context, "UserEmail", commonTextValidations.ReplaceNull(user.optString("email")))
                    commonTextValidations.SetPrefString(context, "UserPassword", commonTextValidations.ReplaceNull(user.optString("password")))
                    commonTextValidations.SetPrefString(context, "UserMobileNumber", commonTextValidations.ReplaceNull(user.optString("mobile_number")))
                    commonTextValidations.SetPrefString(context, "UserType", commonTextValidations.ReplaceNull(user.optString("user_type")))
                    // Marks the session as logged in for later launches to read from preferences.
                    commonTextValidations.SetPrefString(context, "IsLoggedIn", "1")

                    context.startActivity(Intent(context, ActivityDashboard::class.java))
                    CommonClass().StartActivityAnimation(this)
                    // finishAffinity clears this screen and any activities below it, so back from
                    // the dashboard does not return to login.
                    finishAffinity()
                }
            } else {
                // The match ignores case. It refreshes the token, and the refresh reply then
                // re-sends Login; any other failure message is shown as it is.
                if (message.equals("Token Expired!", true)) {
                    apicall("Update Auth Token", ApiDetails().POST_METHOD)
                } else {
                    CommonClass().ShowSnackBar(btn_signin, message, 1200)
                }
            }
        } catch (e: Exception) {
            CommonClass().ShowSnackBar(btn_signin, resources.getString(R.string.network_error), 1200)
        } else if (flag == "Update Auth Token") {
            try {
                val resp = JSONObject(values)
                val statusCode = resp.getString("status_code")
                val message = resp.optString("message")
                // Only a 200 refresh stores the new token and retries Login, whose header then
                // carries it. Other refresh replies show nothing.
                if (statusCode == "200") {
                    val data = resp.getJSONObject("data")
                    context.setPrefAccessToken(data.optString("token"))
                    apicall("Login", ApiDetails().POST_METHOD)
                }
            } catch (e: Exception) {
                CommonClass().ShowSnackBar(btn_signin, resources.getString(R.string.network_error), 1200)
            }
        }
    }

    //click handling for all the views of this screen
    internal inner class Onclick : View.OnClickListener {
        override fun onClick(view: View?) {
            if (view == findViewById<View>(R.id.iv_password)) {
                // Toggles between the masked and the plain text transformation and swaps the eye
                // icon to match.
                if (passwordVisibility == "Show") {
                    passwordVisibility = "Hide"
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    iv_password.setImageResource(R.drawable.ic_password_hide)
                } else {
                    passwordVisibility = "Show"
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    iv_password.setImageResource(R.drawable.ic_password_visible)
                }
            } else if (view === btn_signin) {
                // Checks run in order: empty email, an email that fails Patterns.EMAIL_ADDRESS,
                // then empty password. The first failing field gets focus and an error, and Login
                // is sent only when all three pass.
                if (et_email.text.toString() == "") {
                    et_email.requestFocus()
                    et_email.error = resources.getString(R.string.email_error)
                } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.text.toString()).matches()) {
                    et_email.requestFocus()
                    et_email.error = resources.getString(R.string.enter_valid_email)
                } else if (et_password.text.toString() == "") {
                    et_password.requestFocus()
                    et_password.error = resources.getString(R.string.password_error)
                } else {
                    apicall("Login", ApiDetails().POST_METHOD)

                }
            } else if (view == findViewById<LinearLayout>(R.id.lnr_no_account)) {
                // Opens the register screen on top, leaving login in the back stack.
                val intent = Intent(this@ActivityLogin, ActivityRegister::class.java)
                startActivity(intent)
                CommonClass().StartActivityAnimation(this@ActivityLogin)
            } else if (view == findViewById<ImageView>(R.id.imgGoogle)) {
                type = "google"
                val signInIntent = mGoogleSignInClient?.signInIntent
                // The chosen account comes back through onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN)

            } else if (view == findViewById<ImageView>(R.id.imgFacebook)) {
                type = "facebook"
                // Replays a click on the Facebook LoginButton so its registered callback handles
                // the login; type is set first so the result gets forwarded.
                loginButton.performClick()
            }
        }

    }
}
