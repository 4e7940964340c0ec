/*
 * Declares an empty class with no properties or behavior.
 */
package com.velmevia.physicsshortnotesinhala.model

class LatestMessage
