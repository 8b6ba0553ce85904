/*
 * Functional interface that delivers a possibly null CallbackEvent and can be written as a Kotlin
 * lambda.
 */
package dispatch

fun interface CallbackDispatcher {
    fun deliver(event: CallbackEvent?)
}
