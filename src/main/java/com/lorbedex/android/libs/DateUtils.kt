/*
 * Static helpers that convert between date strings, Date and Calendar values with SimpleDateFormat
 * patterns supplied by the caller. The Calendar conversions use GMT, parsing in reformatStringDate
 * uses UTC, and the other formatters use the default zone, so the same instant can print
 * differently depending on the path.
 */
package com.lorbedex.android.libs

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtils {
    companion object {
        /**
         * Convertit une date en format Calendar vers le bon format de date
         */
        fun calendarToString(calendar: Calendar, destinationFormat: String): String {
            val sdf = SimpleDateFormat(destinationFormat, Locale.getDefault())
            // Fields are printed in GMT, so a calendar at 23:30 GMT-2 prints the next day at
            // 01:30.
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            return sdf.format(calendar.time)
        }

        /**
         * Convertit une date formatée sous la forme d'une chaine de caractères vers un objet
         * Calendar
         */
        fun stringToCalendar(date: String?, pattern: String?): Calendar {
            try {
                val sdf = SimpleDateFormat(pattern, Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                val date1 = sdf.parse(date)
                // The formatter's own calendar already uses the GMT zone set above, so the
                // returned value keeps it.
                val cal = sdf.calendar
                cal.time = date1
                return cal
            } catch (e: ParseException) {
                // When the text does not parse, the current time is returned.
                return Calendar.getInstance()
            }

        }

        fun reformatStringDate(dateToFormat: String?, originalFormat: String?, destinationFormat: String?): String {
            return try {
                val date: Date
                val formatter = SimpleDateFormat(originalFormat, Locale.getDefault())
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                date = formatter.parse(dateToFormat)
                // This formatter has no zone set, so the parsed UTC instant is printed in the
                // device's default zone and locale.
                val newFormat = SimpleDateFormat(destinationFormat)
                newFormat.format(date)
            } catch (e: ParseException) {
                ""
            }
        }

        fun reformatDate(date: Date?, destinationFormat: String?): String? {
            // Uses the default locale and time zone.
            return SimpleDateFormat(destinationFormat).format(date)
        }
    }
}
