/*
 * Serializable holder for one account's details, all kept as non-null strings.
 */
package com.peltalio.Account

import java.io.Serializable

class AccountPojo : Serializable {
    var name:String = ""
    var email:String = ""
    var mobilenumber:String = ""
    var user_type:String = ""
    var status:String = ""
    var id:String = ""
    var created_at:String = ""
}
