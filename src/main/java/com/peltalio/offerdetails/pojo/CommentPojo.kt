/*
 * Serializable holder for one review: user id, comments, name, creation time and overall rating.
 */
package com.peltalio.offerdetails.pojo

import java.io.Serializable

class CommentPojo : Serializable {
    var user_id = ""
    var comments = ""
    var name = ""
    var review_created_at = ""
    var rating_overall = ""
}
