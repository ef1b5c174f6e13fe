package com.quanerio.ApiCall

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.util.concurrent.TimeUnit

class CustomApiClient {
    private val okHttpLogLevel = HttpLoggingInterceptor.Level.BODY

    @Throws(IOException::class)
    operator fun get(getRequest: Request): String {
        // A new client is built on every call; connect may wait up to 120 seconds, write and read
        // up to 60 seconds each.
        val client = OkHttpClient.Builder()
                .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
                .addInterceptor(HttpLoggingInterceptor().setLevel(okHttpLogLevel))
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
       // execute() blocks until the whole body is read into one String, so this must not run on
       // the main thread. A status outside 200-299 throws IOException, so no error body is
       // returned as data.
       val response = client.newCall(getRequest).execute()
       if (!response.isSuccessful) {
           response.close()
           throw IOException("HTTP " + response.code())
       }
       return response.body()!!.string()
    }
}
