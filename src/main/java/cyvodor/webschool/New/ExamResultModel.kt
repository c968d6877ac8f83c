package cyvodor.webschool.New

/**
 * One exam report: its name and the url of the report page.
 */
data class ExamResultModel(val name: String, val url: String)
