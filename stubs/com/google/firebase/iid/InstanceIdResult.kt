// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase, not usable here): the issued token.
package com.google.firebase.iid

class InstanceIdResult(val token: String)
