/*
 * Serializable holder for one home-screen item whose fields are all strings that start out empty.
 */
package com.peltalio.home

import java.io.Serializable

class HomeChildPojo : Serializable {

    var name: String = ""
    var storeid: String = ""
    var images: String = ""
    var location = ""
    var rating = ""
    var id = ""
    var offerid = ""
    var type = ""
    var starttime = ""
    var endtime = ""
    var offer_is_active = ""

}
