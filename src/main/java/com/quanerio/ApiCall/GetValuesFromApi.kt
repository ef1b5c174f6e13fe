package com.quanerio.ApiCall

import android.content.Context

interface  GetValuesFromApi {
    /**
     * context is the one the request was started with; values is "" when the request failed.
     */
    fun valuesfromServer(context: Context,values:String,flag:String)
}
