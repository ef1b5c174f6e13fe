/*
 * Callback through which the view-all list reports a tapped item and an action name.
 */
package com.peltalio.viewall

import com.peltalio.home.HomeChildPojo

interface ViewAllInterfaces {
    fun onClick(type: String, childPojo: HomeChildPojo)

}
