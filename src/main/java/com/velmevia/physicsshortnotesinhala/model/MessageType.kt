/*
 * String constants for the two message kinds held in Message.type.
 */
package com.velmevia.physicsshortnotesinhala.model

object MessageType {
    const val TEXT = "TEXT"
    const val IMAGE = "IMAGE"
}
