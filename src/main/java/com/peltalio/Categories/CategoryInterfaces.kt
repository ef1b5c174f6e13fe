/*
 * Receives a tapped category, with a type string naming the requested action.
 */
package com.peltalio.Categories

import com.peltalio.home.HomeChildPojo

interface CategoryInterfaces{
    fun onClick(type: String, childPojo: HomeChildPojo)

}
