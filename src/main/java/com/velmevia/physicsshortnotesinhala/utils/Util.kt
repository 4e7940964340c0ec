/*
 * Turns nullable profile fields into labelled display strings with a dash in place of missing
 * values, formats dates, makes random IDs, takes the last path segment of a Uri, switches the
 * locale and compares dotted version strings. Every member is a stateless function on a singleton
 * object. Version comparison pads each numeric segment to a fixed width, then compares the padded
 * strings as plain text.
 */
package com.velmevia.physicsshortnotesinhala.utils

import android.content.res.Resources
import android.net.Uri
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

object Util {


    fun getProfileName(name: String?) = if (name.isNullOrBlank()) " - " else name
    fun getProfileUserId(userId: String?) = if (userId.isNullOrBlank()) "UserID: -" else "UserID: $userId"
    fun getProfileEmail(email: String?) = if (email.isNullOrBlank()) "Email: -" else "Email: $email"
    fun getProfileDistrict(district: String?) = if (district.isNullOrBlank()) "District: -" else "District: $district"
    fun getProfileSchool(school: String?) = if (school.isNullOrBlank()) "School: -" else "School: $school"
    fun getProfileExamYear(examYear: Int?) = if (examYear == null) "Exam Year: -" else "Exam Year: $examYear"
    fun getProfileBirthDate(birthDate: Date?) = if (birthDate == null) "Birthday: -" else "Birthday: ${SimpleDateFormat("yyyy/MM/dd").format(birthDate)}"
    fun getProfileRole(isAdmin: Boolean?) = if (isAdmin!!) "Role: Admin" else "Role: Student"


    fun randomUUID() = UUID.randomUUID().toString()



    /**
     * Returns the text after the last slash; with no slash, lastIndexOf gives -1, so the whole
     * string is returned.
     */
    fun getImageNameFromUri(uri: Uri) = uri.toString().substring(uri.toString().lastIndexOf("/") + 1)


    fun getCurrentTime() = (Timestamp(System.currentTimeMillis()))
    fun getFormattedDate(date: Date?) = if (date == null) "" else SimpleDateFormat("dd/MM/yyy").format(date)
    fun getFormattedDateAndTime(date: Date?) = if (date == null) "" else SimpleDateFormat("yyyy/MM/dd HH:mm").format(date)

    fun setLocale(localeName: String, resources: Resources) {
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.locale = Locale(localeName)
        resources.updateConfiguration(configuration, displayMetrics)
    }

    /**
     * True when v1 orders at or below v2; for example "1.2" and "1.10" become "   1   2" and "   1
     * 10", and a space sorts before '1', so the result is true.
     */
    fun isNotCompatible(v1: String, v2: String): Boolean {
        val s1 = normalisedVersion(v1)
        val s2 = normalisedVersion(v2)
        return s1.compareTo(s2) <= 0
    }

    private fun normalisedVersion(version: String): String {
        return normalisedVersion(version, ".", 4)
    }

    // Pads each version segment to a fixed width so plain string comparison orders versions
    private fun normalisedVersion(version: String, sep: String, maxWidth: Int): String {
        val split = Pattern.compile(sep, Pattern.LITERAL).split(version)
        val sb = java.lang.StringBuilder()
        for (s in split) {
            // Each segment is parsed as an Int, so a non-numeric segment throws
            // NumberFormatException; the number is right-aligned in maxWidth characters.
            sb.append(String.format("%" + maxWidth + 's', s.toInt()))
        }
        return sb.toString()
    }



}
