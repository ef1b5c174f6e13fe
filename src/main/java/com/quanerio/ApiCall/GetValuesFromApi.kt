package com.quanerio.ApiCall

import android.content.Context

interface  GetValuesFromApi {
    /**
     * context may be null; values and flag never are.
     */
    fun valuesfromServer(context: Context?,values:String,flag:String)
}
