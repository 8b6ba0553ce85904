/*
 * A CompletableFuture that satisfies CompletableResult, where fail completes the future
 * exceptionally.
 */
package executors

import futures.CompletableResult
import java.util.concurrent.CompletableFuture

class SettableTask : CompletableFuture<Any?>(), CompletableResult {
    override fun fail(e: Exception) = completeExceptionally(e)
}
