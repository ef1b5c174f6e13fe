/*
 * Serializable record of a header, its position and child HomeChildPojo entries.
 */
package com.peltalio.home

import java.io.Serializable

class HomeParentPojo : Serializable {
    var position = 0
    var headerName = ""
    var subMenuList = ArrayList<HomeChildPojo>()
}
