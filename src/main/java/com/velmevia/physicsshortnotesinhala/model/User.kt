package com.velmevia.physicsshortnotesinhala.model

import com.google.firebase.firestore.PropertyName
import java.util.Date

/**
 * One document of the "users" collection, keyed by userID. isAdmin is stored under the field name
 * "isAdmin", the field the admin users query filters on.
 */
class User(
    var userID: String? = null,
    var email: String? = null,
    var displayName: String? = null
) {
    var mobileNo: String? = null
    @get:PropertyName("isAdmin") @set:PropertyName("isAdmin")
    var isAdmin: Boolean? = false
    var district: String? = null
    var school: String? = null
    var examYear: Int? = null
    var birthday: Date? = null
    var dateCreated: Date? = null
    var dateUpdated: Date? = null
    var deviceTokens: MutableList<String> = mutableListOf()
}
