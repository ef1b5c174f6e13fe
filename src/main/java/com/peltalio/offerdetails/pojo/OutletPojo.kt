/*
 * Serializable holder for an outlet's image URL, id, name, location and rating strings.
 */
package com.peltalio.offerdetails.pojo

import java.io.Serializable

class OutletPojo : Serializable {
    var image_url = ""
    var id = ""
    var name = ""
    var location = ""
    var rating = ""
}
