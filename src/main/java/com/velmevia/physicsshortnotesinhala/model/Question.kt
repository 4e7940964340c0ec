/*
 * Holds a question's fields and makes it Parcelable in the same way as Post. writeToParcel writes
 * eleven fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR rebuilds instances from a parcel. Both sides must change together if a field is added.
 */
package com.velmevia.physicsshortnotesinhala.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class Question() : Parcelable {
    var question_id: String? = null
    var user_id: String? = null
    var user_name: String? = null
    var question: String? = null
    /**
     * Starts as an empty string rather than null, but reading from a parcel can still set it to
     * null.
     */
    var description: String? = ""
    var category: String? = null
    var image_path: String? = null
    var image_size: String? = null
    var date_created: Date? = null
    var date_updated: Date? = null
    var comments_count: Int? = 0

    constructor(parcel: Parcel) : this() {
        question_id = parcel.readString()
        user_id = parcel.readString()
        user_name = parcel.readString()
        question = parcel.readString()
        description = parcel.readString()
        category = parcel.readString()
        image_path = parcel.readString()
        image_size = parcel.readString()
        date_created = parcel.readSerializable() as Date?
        date_updated = parcel.readSerializable() as Date?
        // written with writeSerializable, so it must be read back the same way
        comments_count = parcel.readSerializable() as Int?
    }

    /**
     * The parcel parameter is nullable. Through the safe calls, a null parcel means nothing is
     * written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(question_id)
        parcel?.writeString(user_id)
        parcel?.writeString(user_name)
        parcel?.writeString(question)
        parcel?.writeString(description)
        parcel?.writeString(category)
        parcel?.writeString(image_path)
        parcel?.writeString(image_size)
        parcel?.writeSerializable(date_created)
        parcel?.writeSerializable(date_updated)
        // The Integer count goes through Java serialization, and null is preserved.
        parcel?.writeSerializable(comments_count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

}
