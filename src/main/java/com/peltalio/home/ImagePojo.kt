/*
 * Serializable record holding an image URL alongside three string identifiers.
 */
package com.peltalio.home

import java.io.Serializable

class ImagePojo : Serializable {
    var image_url = ""
    var id = ""
    var offer_id = ""
    var store_id = ""
}
