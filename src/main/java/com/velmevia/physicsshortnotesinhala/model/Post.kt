/*
 * Holds a post's fields and makes it Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * exactly that order. CREATOR calls that constructor to rebuild instances. Any added field must be
 * written and read at the same position on both sides. The no-argument constructor gives an empty
 * post that callers fill through the setters.
 */
package com.velmevia.physicsshortnotesinhala.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class Post() : Parcelable {
    var post_id: String? = null
    var user_id: String? = null
    var user_name: String? = null
    var title: String? = null
    var description: String? = null
    var category: String? = null
    var image_path: String? = null
    var image_path2: String? = null
    var image_path3: String? = null
    var image_size: String? = null
    var date_created: Date? = null
    var date_updated: Date? = null
    /**
     * Nullable and written with writeValue, so a null count survives the round trip as null.
     */
    var comments_count: Int? = 0
    var isVideo: Boolean = false
    var video_path: String? = null
    var isLive: Boolean = false
    var dashboard: Boolean = false

    constructor(parcel: Parcel) : this() {
        post_id = parcel.readString()
        user_id = parcel.readString()
        user_name = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
        category = parcel.readString()
        image_path = parcel.readString()
        image_path2 = parcel.readString()
        image_path3 = parcel.readString()
        image_size = parcel.readString()
        // Dates go through Java serialization, and a null Date is written and read back as null.
        date_created = parcel.readSerializable() as Date?
        date_updated = parcel.readSerializable() as Date?
        comments_count = parcel.readValue(Int::class.java.classLoader) as? Int
        // Each Boolean takes one byte, written as 1 or 0. On reading, any nonzero byte counts as
        // true.
        isVideo = parcel.readByte() != 0.toByte()
        video_path = parcel.readString()
        isLive = parcel.readByte() != 0.toByte()
        dashboard = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(post_id)
        parcel.writeString(user_id)
        parcel.writeString(user_name)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(category)
        parcel.writeString(image_path)
        parcel.writeString(image_path2)
        parcel.writeString(image_path3)
        parcel.writeString(image_size)
        parcel.writeSerializable(date_created)
        parcel.writeSerializable(date_updated)
        parcel.writeValue(comments_count)
        parcel.writeByte(if (isVideo) 1 else 0)
        parcel.writeString(video_path)
        parcel.writeByte(if (isLive) 1 else 0)
        parcel.writeByte(if (dashboard) 1 else 0)
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<Post> {
        override fun createFromParcel(parcel: Parcel): Post {
            return Post(parcel)
        }

        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }
    }
}
