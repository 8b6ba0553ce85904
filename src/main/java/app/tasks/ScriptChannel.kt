/*
 * Wraps a ChannelApi so MessageEncoder can pair it with a message string.
 */
package app.tasks

import pigeon.ChannelApi

class ScriptChannel(val api: ChannelApi)
