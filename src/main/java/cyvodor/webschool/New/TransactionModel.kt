package cyvodor.webschool.New

/**
 * One wallet transaction; type is IN, OUT or a cancellation, amount already carries the currency.
 */
data class TransactionModel(
    val date: String,
    val type: String,
    val amount: String,
    val details: String,
    val created: String
)
