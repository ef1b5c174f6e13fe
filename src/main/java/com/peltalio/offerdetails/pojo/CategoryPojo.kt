/*
 * Serializable holder for a category's image URL, id and name strings.
 */
package com.peltalio.offerdetails.pojo

import java.io.Serializable

class CategoryPojo : Serializable {
    var image_url = ""
    var id = ""
    var name = ""
}
