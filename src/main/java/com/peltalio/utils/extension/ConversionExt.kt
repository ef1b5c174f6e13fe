package com.peltalio.utils.extension

/**
 * Converted string To integer
 */
fun String.convertToInteger(): Int {
    // Only the empty string maps to 0. Blank or non-numeric text still throws
    // NumberFormatException.
    if(this=="") return 0;
    return this.toInt();
}
/**
 * Converted string To Double
 */
fun String.convertToDouble(): Double {
    if(this=="") return 0.0;
    return this.toDouble();
}
/**
 * Converted string To Float
 */
fun String.convertToFloat(): Float {
    if(this=="") return 0.toFloat();
    return this.toFloat();
}
