/*
 * Holds one CompletableResult in a read-only property.
 */
package results

import futures.CompletableResult

class ResultWrapper(val task: CompletableResult)
