package cyvodor.webschool.New

/**
 * One day of the attendance calendar, keyed by its date (yyyy-MM-dd); type is present, absent,
 * leave or holiday.
 */
data class CalendarModel(val date: String, val type: String, val description: String)
