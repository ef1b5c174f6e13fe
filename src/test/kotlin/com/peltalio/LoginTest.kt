/*
 * Tests the login and register screens against the server: field checks in order, saving the user
 * on success, token renewal, server and offline errors, and the password eyes, the register link
 * and the social sign-in buttons. signIn and signUp fill every field with valid values and tap
 * submit; a test may override the password or e-mail. Tests then expect either a dashboard intent
 * or a snackbar text. Three tests skip installed() and only tap local views or use a stored Google
 * account.
 */
package com.peltalio

import android.app.Activity
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.common.api.Status
import com.peltalio.common.ApiDetails
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.login.ActivityLogin
import com.peltalio.register.ActivityRegister
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.setPrefAccessToken
import com.quanerio.ApiCall.CustomApiClient
import com.quanerio.TextValidations.CommonTextValidations
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/** Login and register. */
class LoginTest : AppTest() {

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Returns null when the field shows no error, so a field that passed compares unequal to a
     * message.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<EditText>(id).error?.toString()

    /**
     * True only while the password is shown in plain text.
     */
    private fun shows(a: Activity, id: Int) = a.findViewById<EditText>(id).transformationMethod is HideReturnsTransformationMethod

    /**
     * The snackbar view may not be in the hierarchy yet, so a missing view gives null. This lets
     * waitFor poll without throwing.
     */
    private fun snack(a: Activity) = a.findViewById<TextView?>(R.id.snackbar_text)?.text?.toString()

    /**
     * Reads values the screens saved under fixed keys, through the same helper class.
     */
    private fun pref(key: String) = CommonTextValidations().GetPrefString(app, key)

    private fun signIn(password: String = "secret123"): ActivityLogin {
        val a = launch(ActivityLogin::class.java)
        type(a, R.id.et_email, "asha.demo@example.com")
        type(a, R.id.et_password, password)
        tap(a, R.id.btn_signin)
        return a
    }

    private fun signUp(email: String = "ravi@example.com"): ActivityRegister {
        val a = launch(ActivityRegister::class.java)
        listOf(R.id.et_name to "Ravi", R.id.et_email to email, R.id.et_mobile_no to "9000000009",
            R.id.et_password to "abcdef", R.id.et_confirm_password to "abcdef").forEach { type(a, it.first, it.second) }
        tap(a, R.id.btn_register)
        return a
    }

    private fun dashboard(a: Activity) = assertEquals(ActivityDashboard::class.java.name, started(a).component!!.className)

    // Empty, invalid e-mail, empty password in that order; the seed user logs in, is stored, the dashboard opens.
    @Test
    fun login() {
        installed()
        val a = launch(ActivityLogin::class.java)
        // Each triple gives the field, the error expected after tapping, and the value typed to
        // pass that check. The first e-mail has no domain, so the next tap reaches the valid-email
        // check.
        listOf(Triple(R.id.et_email, R.string.email_error, "asha.demo"),
            Triple(R.id.et_email, R.string.enter_valid_email, "asha.demo@example.com"),
            Triple(R.id.et_password, R.string.password_error, "secret123")).forEach { (id, message, value) ->
            tap(a, R.id.btn_signin)
            assertEquals(app.getString(message), error(a, id))
            type(a, id, value)
        }
        // While any check failed, no activity was started.
        assertNull(shadowOf(a).nextStartedActivity)
        tap(a, R.id.btn_signin)
        dashboard(a)
        // On success the login screen finishes, so back does not return to it.
        assertTrue(a.isFinishing)
        assertEquals("1", pref("UserID"))
        assertEquals("Asha Demo", pref("UserName"))
        assertEquals("1", pref("IsLoggedIn"))
    }

    // "Token Expired!" renews the token and the login is retried.
    @Test
    fun loginExpiredToken() {
        installed()
        app.setPrefAccessToken("stale")
        // Even with a stale token the login reaches the dashboard. Below, the stored token must
        // have been replaced.
        dashboard(signIn())
        assertNotEquals("stale", app.getPrefAccessToken())
    }

    // A server error and, offline, the network error in a snackbar; no dashboard.
    @Test
    fun loginErrors() {
        installed()
        // A wrong password brings back the server's own message in the snackbar.
        val a = signIn("wrong")
        waitFor { snack(a) == "Invalid email or password!" }
        assertNull(shadowOf(a).nextStartedActivity)
        // Offline, the same form gives the string resource for network errors instead.
        offline()
        val b = signIn()
        waitFor { snack(b) == app.getString(R.string.network_error) }
        assertNull(shadowOf(b).nextStartedActivity)
    }

    // Login and register: a server error page (HTTP 500) is a failed request, not data: the network error, no dashboard.
    @Test
    fun serverErrorStatus() {
        installed()
        // Both calls get an HTML body with status 500.
        serverAnswers(mapOf("login" to "<html>Internal Server Error</html>", "register" to "<html>Internal Server Error</html>"), 500)
        // The client throws IOException on that status instead of returning the body. The screens
        // then report a network error rather than parsing the page.
        assertThrows(IOException::class.java) { CustomApiClient()[Request.Builder().url(ApiDetails().LOGIN).build()] }
        val a = signIn()
        waitFor { snack(a) == app.getString(R.string.network_error) }
        assertNull(shadowOf(a).nextStartedActivity)
        val b = signUp()
        waitFor { snack(b) == app.getString(R.string.network_error) }
        assertNull(shadowOf(b).nextStartedActivity)
    }

    // The eye shows and hides the password, "no account" opens register, the Facebook button starts its login.
    @Test
    fun loginControls() {
        val a = launch(ActivityLogin::class.java)
        // The eye toggles the field between visible text and the password mask.
        tap(a, R.id.iv_password)
        assertTrue(shows(a, R.id.et_password))
        tap(a, R.id.iv_password)
        assertTrue(a.findViewById<EditText>(R.id.et_password).transformationMethod is PasswordTransformationMethod)
        tap(a, R.id.lnr_no_account)
        assertEquals(ActivityRegister::class.java.name, started(a).component!!.className)
        tap(a, R.id.imgFacebook)
        // Only the package prefix of the started activity is checked, showing the Facebook login
        // started for a result.
        assertTrue(shadowOf(a).nextStartedActivityForResult.intent.component!!.className.startsWith("com.facebook."))
    }

    // Google sign-in starts for result; a success is read and signed out, a failure shows a toast.
    @Test
    fun google() {
        val account = GoogleSignInAccount.createDefault()
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN)
        val a = launch(ActivityLogin::class.java)
        tap(a, R.id.imgGoogle)
        // Google sign-in starts for a result with request code 100.
        assertEquals(100, shadowOf(a).nextStartedActivityForResult.requestCode)
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app))
        shadowOf(a).callOnActivityResult(100, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        settle()
        // After reading a successful result, the screen signs out, so no account is left.
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
        // A cancelled result carrying a failure status must end in the failure toast.
        shadowOf(a).callOnActivityResult(100, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(12501)))
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast())
    }

    // The eight checks in order; a new user registers, is stored, the dashboard opens.
    @Test
    fun register() {
        installed()
        val a = launch(ActivityRegister::class.java)
        // Eight triples, one per check, in the order the screen applies them. A five-letter
        // password fails the minimum length check, and "abcdeg" fails the match check.
        listOf(Triple(R.id.et_name, R.string.name_error, "Ravi"),
            Triple(R.id.et_email, R.string.email_error, "ravi"),
            Triple(R.id.et_email, R.string.enter_valid_email, "ravi@example.com"),
            Triple(R.id.et_mobile_no, R.string.mobile_no_error, "9000000009"),
            Triple(R.id.et_password, R.string.password_error, "abcde"),
            Triple(R.id.et_password, R.string.password_minimum_error, "abcdef"),
            Triple(R.id.et_confirm_password, R.string.confirm_password_error, "abcdeg"),
            Triple(R.id.et_confirm_password, R.string.password_match_error, "abcdef")).forEach { (id, message, value) ->
            tap(a, R.id.btn_register)
            assertEquals(app.getString(message), error(a, id))
            type(a, id, value)
        }
        // No activity starts while any of the eight checks fails.
        assertNull(shadowOf(a).nextStartedActivity)
        tap(a, R.id.btn_register)
        dashboard(a)
        assertTrue(a.isFinishing)
        // The e-mail typed in the form is what gets stored.
        assertEquals("ravi@example.com", pref("UserEmail"))
        assertEquals("1", pref("IsLoggedIn"))
    }

    // An expired token is renewed and the registration retried.
    @Test
    fun registerExpiredToken() {
        installed()
        app.setPrefAccessToken("stale")
        // A stale token is renewed and registration still reaches the dashboard.
        dashboard(signUp())
        assertNotEquals("stale", app.getPrefAccessToken())
    }

    // A taken e-mail and, offline, the network error in a snackbar; no dashboard.
    @Test
    fun registerErrors() {
        installed()
        // This e-mail already belongs to an existing user, so the server refuses it.
        val a = signUp("asha.demo@example.com")
        waitFor { snack(a) == "Email already registered!" }
        assertNull(shadowOf(a).nextStartedActivity)
        offline()
        val b = signUp()
        waitFor { snack(b) == app.getString(R.string.network_error) }
        assertNull(shadowOf(b).nextStartedActivity)
    }

    // Each eye shows and hides its own password; back closes the screen.
    @Test
    fun registerControls() {
        val a = launch(ActivityRegister::class.java)
        tap(a, R.id.iv_password)
        assertTrue(shows(a, R.id.et_password))
        tap(a, R.id.iv_confirm_password)
        assertTrue(shows(a, R.id.et_confirm_password))
        // A second tap hides the password again; each field's state does not depend on the other
        // eye.
        tap(a, R.id.iv_password)
        assertFalse(shows(a, R.id.et_password))
        tap(a, R.id.iv_confirm_password)
        assertFalse(shows(a, R.id.et_confirm_password))
        // The back icon finishes the screen.
        tap(a, R.id.iv_back)
        assertTrue(a.isFinishing)
    }
}
