/*
 * Holds one arbitrary value that may be null.
 */
package transitions

class ViewTransitionHolder(val info: Any?)
