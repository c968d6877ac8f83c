package cyvodor.webschool.New

/**
 * One canteen item; type holds the item name, amount is the price as sent by the server.
 */
data class FoodModel(val id: String, val type: String, val amount: String, val date: String)
