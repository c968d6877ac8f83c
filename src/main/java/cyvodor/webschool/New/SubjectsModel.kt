package cyvodor.webschool.New

/**
 * One subject with its teacher's name, mobile number and photo url.
 */
data class SubjectsModel(
    val employeeName: String,
    val sub_code: String,
    val subject: String,
    val employeeMobile: String,
    val employeePhoto: String
)
