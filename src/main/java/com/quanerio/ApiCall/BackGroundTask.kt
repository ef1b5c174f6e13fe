package com.quanerio.ApiCall

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Runs one request off the main thread and hands the reply to callback on the main thread, with
 * flag unchanged. execute takes the URL, the JSON body and a JSON object of headers ("" for none).
 * POST sends the body as JSON; GET sends its fields as query parameters. Any failure gives "".
 */
class BackGroundTask(
    var context: Context,
    var showProgress: Boolean,
    var callback: GetValuesFromApi,
    var method: String,
    var flag: String
) {

    fun execute(vararg params: String) {
        val progressDialog = if (showProgress) ProgressDialog.show(context, "", "Please wait...") else null
        Thread {
            val values = try {
                CustomApiClient()[buildRequest(params[0], params[1], params[2])]
            } catch (e: Exception) {
                ""
            }
            Handler(Looper.getMainLooper()).post {
                progressDialog?.dismiss()
                callback.valuesfromServer(context, values, flag)
            }
        }.start()
    }

    private fun buildRequest(url: String, body: String, headers: String): Request {
        val builder = Request.Builder()
        if (method == "GET") {
            val urlBuilder = HttpUrl.get(url).newBuilder()
            val fields = JSONObject(body)
            for (key in fields.keys()) urlBuilder.addQueryParameter(key, fields.getString(key))
            builder.url(urlBuilder.build()).get()
        } else {
            builder.url(url).post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body))
        }
        if (headers != "") {
            val headerJson = JSONObject(headers)
            for (key in headerJson.keys()) builder.addHeader(key, headerJson.getString(key))
        }
        return builder.build()
    }
}
