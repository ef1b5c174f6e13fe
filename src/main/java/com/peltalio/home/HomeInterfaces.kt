/*
 * Callback carrying a type string together with parent and child list positions.
 */
package com.peltalio.home

interface HomeInterfaces {
    fun onClick(type:String,parent_position:Int,child_position:Int)
}
