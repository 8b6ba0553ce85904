/*
 * Marker interface with no members, held as an optional host by ListenerWrapper.
 */
package listeners

interface ListenerHost
