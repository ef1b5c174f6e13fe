/*
 * Process-wide state held in a companion object: a banner-loaded flag plus image and home lists
 * that any class can read or change.
 */
package com.peltalio.utils

import com.peltalio.home.HomeParentPojo
import com.peltalio.home.ImagePojo

import java.util.ArrayList

class StaticVariables {

    companion object {
        var isBannerLoad = false
        val imageList: ArrayList<ImagePojo> = ArrayList<ImagePojo>()
        var homeList: ArrayList<HomeParentPojo> = ArrayList<HomeParentPojo>()
    }

}
