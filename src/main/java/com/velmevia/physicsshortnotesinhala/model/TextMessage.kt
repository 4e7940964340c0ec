/*
 * A Message holding text, whose type defaults to TEXT. The no-argument constructor fills empty
 * strings and the epoch Date(0).
 */
package com.velmevia.physicsshortnotesinhala.model

import java.util.Date

/**
 * Implements a basic text message type.
 */
data class TextMessage(
    val text: String, override val time: Date,
    override val senderId: String, override val recipientId: String,
    override val senderName: String, override val type: String = MessageType.TEXT
) : Message {
    constructor() : this("", Date(0), "", "", "")
}
