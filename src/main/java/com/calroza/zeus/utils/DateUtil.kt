/*
 * Parses, formats and compares dates kept as strings in a few fixed patterns: the server timestamp
 * with milliseconds and zone offset, yyyy-MM-dd, and the dd MMM yyyy display form. It also does
 * millisecond arithmetic between Date values. Every method builds its own SimpleDateFormat or
 * Calendar on each call, so no formatter state is shared, and all of them use the device's default
 * time zone and locale. Some helpers chain: the week helpers read a display date through
 * stringToUIDate and return yyyy-MM-dd, and getPreviousDate and isMonday parse through
 * stringToDate.
 */
package com.calroza.zeus.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class DateUtil {

    companion object {
        /**
         * Set String To Date
         * @param date : String date
         * @return Date Object
         * @throws Exception
         */
        fun getDateFromString(date: String): Date {
            // Z takes a numeric offset such as +0530, as in 2021-03-04T10:15:30.000+0530; any
            // other shape makes parse throw ParseException to the caller.
            val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
            val simpleDateFormat = SimpleDateFormat(pattern)
            return simpleDateFormat.parse(date)
        }

        /**
         * Convert server date string to "dd MMM yyyy" format string
         * @param serverdate : server date string
         * @return String
         */
        fun ConvertServerDatetoDisplayDate(serverdate: String?): String? {
            // a null input is not caught below and fails here
            serverdate!!
            try {
                // A "T" marks a full server timestamp; otherwise only the text before the first
                // space is parsed as yyyy-MM-dd, so "2021-03-04 10:15" becomes "04 Mar 2021" under
                // an English locale.
                return if (serverdate.contains("T")) {
                    val serverpattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
                    val format = SimpleDateFormat(serverpattern)
                    val value = format.parse(serverdate)
                    val displayFormat = SimpleDateFormat("dd MMM yyyy")
                    val date = displayFormat.format(value)

                    date.toString()
                } else {
                    val dateParts = serverdate.split(" ")
                    if (dateParts.size > 0) {
                        val serverpattern = "yyyy-MM-dd"
                        val format = SimpleDateFormat(serverpattern)
                        val value = format.parse(dateParts[0].trim())
                        val displayFormat = SimpleDateFormat("dd MMM yyyy")
                        val date = displayFormat.format(value)

                        date.toString()
                    } else {
                        ""
                    }
                }
            } catch (ex: Exception) {
                // Any parse failure in either branch returns an empty string instead of throwing.
                return ""
            }

        }

        /**
         * Get Current Date
         * @return Date instance with current date.
         */
        fun getCurrentDeviceDateObject(): Date {
            val cal = Calendar.getInstance()
            return cal.time
        }

        /**
         * The result is positive when matchstartdate is the later date, and Long division
         * truncates toward zero: 90 minutes ahead gives 1 and 90 minutes behind gives -1.
         */
        fun CalculatehoursDifferenceBetweenTwoObjects(matchstartdate: Date, todayDate: Date): Long {
            // milliseconds
            val different = matchstartdate.time - todayDate.time
            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60

            return different / hoursInMilli
        }

        fun CalculateRemainingPredection(matchstartdate: String): String {

            val cal = Calendar.getInstance()
            cal.time = DateUtil.getDateFromString(matchstartdate)

            // The prediction window opens 12 hours before the match start, so the countdown runs
            // to that moment and not to the kickoff itself.
            cal.add(Calendar.HOUR, -12)

            // milliseconds
            val different = cal.time.time - DateUtil.getCurrentDeviceDateObject().time
            val secondsInMilli: Long = 1000
            val minutesInMilli = secondsInMilli * 60
            val hoursInMilli = minutesInMilli * 60
            val daysInMilli = hoursInMilli * 24

            // A remaining span of 1 day 3 h 20 min (98,400,000 ms) gives 1 day, 98,400,000 %
            // 86,400,000 / 3,600,000 = 3 hours and 98,400,000 % 3,600,000 / 60,000 = 20 minutes,
            // which reads "1 day 3 hours 20 min remaining to start prediction".
            val remainingDays = different / daysInMilli
            var text = ""

            val day = " day "
            val days = " days "
            val hour = " hour "
            val hours = " hours "

            // Any count below 2 takes the singular word, so zero reads "0 hour". After the window
            // has opened, every part is negative because Kotlin's % keeps the sign of the
            // dividend.
            val daytext = if (remainingDays < 2) day else days

            val remainingHours = different % daysInMilli / hoursInMilli

            val hourstext = if (remainingHours < 2) hour else hours

            val remainingMinutes = different % hoursInMilli / minutesInMilli

            // With less than a whole day left, the day part is dropped and the text starts with
            // hours.
            if (remainingDays > 0) {
                text = remainingDays.toString() + daytext + remainingHours.toString() + hourstext +
                        remainingMinutes.toString() + " min remaining to start prediction"
            } else {
                text = remainingHours.toString() + hourstext +
                        remainingMinutes.toString() + " min remaining to start prediction"
            }
            return text
        }

        fun CalculateMinuteDifferenceTwoObjects(matchstartdate: Date, todayDate: Date): Long {
            // milliseconds
            val different = matchstartdate.time - todayDate.time
            val minutesInMilli: Long = (1000 * 60).toLong()
            val hoursInMilli: Long = minutesInMilli * 60

            // This gives only the minutes within the current hour, not the total: a gap of 2 h 35
            // min returns 35.
            return (different % hoursInMilli / minutesInMilli)
        }

        /**
         * Convert date into a desired format
         * @param date : Input date
         * @param fromDf : Format of input date
         * @param toDf : Format of output date
         * @return date in output format
         * @throws ParseException
         */
        @Throws(ParseException::class)
        fun convertDate(date: String, fromDf: String, toDf: String): String {
            // The caller supplies both patterns, and a ParseException from the input pattern is
            // passed on unchanged.
            val fromdateFormat = SimpleDateFormat(fromDf)
            val myDate = fromdateFormat.parse(date)

            val todateFormat = SimpleDateFormat(toDf)

            return todateFormat.format(myDate)
        }

        /**
         * Get Current Date
         * @return String of current date [yyyy-MM-dd].
         */
        val currentDeviceDate: String
            get() {
                val cal = Calendar.getInstance()
                // The value is recomputed on every read, so it always gives today's device date.
                return SimpleDateFormat("yyyy-MM-dd").format(cal.time)
            }

        /**
         * Set String To Date
         * @param date : String date
         * @return Date Object
         * @throws Exception
         */
        @Throws(ParseException::class)
        fun stringToDate(date: String): Date {
            val pattern = "yyyy-MM-dd"
            val simpleDateFormat = SimpleDateFormat(pattern)
            return simpleDateFormat.parse(date)
        }

        /**
         * This reads the dd MMM yyyy strings that ConvertServerDatetoDisplayDate produces; month
         * abbreviations are matched in the default locale.
         */
        @Throws(ParseException::class)
        fun stringToUIDate(date: String): Date {
            val pattern = "dd MMM yyyy"
            val simpleDateFormat = SimpleDateFormat(pattern)
            return simpleDateFormat.parse(date)
        }

        /**
         * Get Previous Date in string
         * @param date: String date
         * @return Previous String date
         * @throws Exception
         */
        @Throws(ParseException::class)
        fun getPreviousDate(date: String): String {
            val cal = Calendar.getInstance()
            cal.firstDayOfWeek = Calendar.MONDAY
            cal.time = DateUtil.stringToDate(date)
            // Calendar rolls over month and year bounds, so "2021-03-01" gives "2021-02-28".
            cal.add(Calendar.DATE, -1)
            return SimpleDateFormat("yyyy-MM-dd").format(cal.time)
        }

        /**
         * get Start of week from date
         * @param date: String date
         * @throws Exception
         */
        @Throws(ParseException::class)
        fun getStartOfWeekUI(date: String): String {
            val uiDate = DateUtil.stringToUIDate(date)

            val format = SimpleDateFormat("yyyy-MM-dd")

            val cal = Calendar.getInstance()
            cal.firstDayOfWeek = Calendar.MONDAY
            cal.time = uiDate
            // With Monday set as the first day, setting DAY_OF_WEEK to Monday moves back to that
            // week's Monday, so Sunday "07 Mar 2021" gives "2021-03-01".
            cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
            return format.format(cal.time)
        }

        /**
         * get End of week from date
         * @param date: String date
         * @throws Exception
         */
        @Throws(ParseException::class)
        fun getEndOfweekUI(date: String): String {
            val uiDate = DateUtil.stringToUIDate(date)

            val format = SimpleDateFormat("yyyy-MM-dd")

            val cal = Calendar.getInstance()
            // As in getStartOfWeekUI, the week starts on Monday; six days on from it is the Sunday
            // that ends it.
            cal.firstDayOfWeek = Calendar.MONDAY
            cal.time = uiDate
            cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
            // Six single-day steps from Monday reach Sunday: Monday 1 Mar 2021 becomes
            // "2021-03-07".
            for (i in 0..5) {
                cal.add(Calendar.DATE, 1)
            }

            return format.format(cal.time)
        }

        /**
         * Convert timestamp to [yyyy-MM-dd] format
         * @param millis : timestamp in string object
         * @return String date [yyyy-MM-dd]
         */
        fun millisToDate(millis: String): String {
            // A value that is not a number throws NumberFormatException. The number is epoch
            // milliseconds, so "0" gives "1970-01-01" in a UTC zone.
            val dateLong: Long = java.lang.Long.parseLong(millis)
            // Use java.util.Date and java.text.SimpleDateFormat to format date
            val date = Date(dateLong)
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            return simpleDateFormat.format(date)
        }

        fun getdaysBetween(from: Date, to: Date): Int {
            try {
                val diff = from.time - to.time

                // The result is positive when from is later, and the conversion truncates partial
                // days: 36 hours gives 1.
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return 0
        }

        fun getDateBefore(fromDate: Date): Date? {
            val cal = Calendar.getInstance()
            cal.time = fromDate
            // This steps back three calendar months, and Calendar clamps the day to the shorter
            // month, so 2021-05-31 gives 2021-02-28.
            cal.add(Calendar.MONTH, -3)
            return cal.time
        }

        fun getDateBeforeMonths(fromDate: Date, to: Date): ArrayList<String> {
            val list = ArrayList<String>()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            var date = fromDate.time

            // Both ends are included, and the loop steps by a fixed 86,400,000 ms, so the time of
            // day of fromDate is kept; from 1 Mar to 3 Mar at the same time it yields three
            // strings.
            while (date <= to.time) {
                list.add(dateFormat.format(date))
                date += 24 * 60 * 60 * 1000
            }

            return list
        }

        fun getDay(date: Date): Pair<String, String> {
            // "E" gives the short weekday name in the default locale, such as "Mon", paired with
            // the day of the month without a leading zero, such as "1".
            val dayName = SimpleDateFormat("E").format(date)
            val cal = Calendar.getInstance()
            cal.time = date
            val day = cal.get(Calendar.DATE).toString()
            return Pair(dayName, day)
        }

        @Throws(ParseException::class)
        fun getDayinBetween(selectedDate: String?, startDate: String?, endDate: String?): Boolean {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            var firstDate = Date()
            var secondDate = Date()
            var selectedUIDate = Date()
            selectedUIDate = dateFormat.parse(selectedDate)
            firstDate = dateFormat.parse(startDate)
            secondDate = dateFormat.parse(endDate)

            // Both bounds are inclusive; each string is parsed to midnight local time and compared
            // through Date.compareTo.
            return selectedUIDate >= firstDate && selectedUIDate <= secondDate
        }

        @Throws(ParseException::class)
        fun isMonday(date: String): Boolean {
            val cal = Calendar.getInstance()
            cal.time = stringToDate(date)
            return cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY
        }
    }
}
