/*
 * A chat room as a list of user ids, empty by default.
 */
package com.velmevia.physicsshortnotesinhala.model

data class ChatRoom(private val userIds: List<String> = arrayListOf()) {

    fun getUserIds(): List<String> {
        return userIds
    }

}
