/*
 * Serializable holder for one store image's full URL and an id.
 */
package com.peltalio.offerdetails.pojo

import java.io.Serializable

class StoreImagePojo : Serializable{
    var image_url = ""
    var id=""
}
