/*
 * Logs the result of FCM unregistration at debug level, under IncomingCallManager's logger.
 */
package app.incomingcall

internal object UnregisterLogger {
    internal fun logUnregistered(it: Boolean?) {
        IncomingCallManager.log.debug("unregisterFcm() $it")
    }
}
