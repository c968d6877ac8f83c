package cyvodor.webschool.New

/**
 * One alert; read_status is "1" once read, itemId names the item the alert's screen opens.
 */
data class NotificationModel(
    val id: String,
    val type: String,
    val subject: String,
    val description: String,
    val date: String,
    var read_status: String,
    val icon: String,
    val itemId: String
)
