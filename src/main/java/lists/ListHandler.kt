/*
 * Holds an ItemsCallback, a lambda-compatible interface that receives a possibly null untyped
 * ArrayList.
 */
package lists

fun interface ItemsCallback {
    fun onItems(items: ArrayList<*>?)
}

class ListHandler(val callback: ItemsCallback)
