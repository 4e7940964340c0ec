package com.velmevia.physicsshortnotesinhala.model

import java.util.Date

/**
 * Defines the base type for all message types.
 */
interface Message {
    val time: Date
    val senderId: String
    val recipientId: String
    val senderName: String
    /**
     * TextMessage sets this to MessageType.TEXT unless a type is passed.
     */
    val type: String
}
