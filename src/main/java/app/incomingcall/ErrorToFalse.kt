/*
 * Logs a status-poll error as a warning and turns it into false, so the chain carries on.
 */
package app.incomingcall

internal object ErrorToFalse {
    internal fun logAndReturnFalse(throwable: Throwable?): Boolean {
        IncomingCallManager.log.warn("incomingCallStatusRepeat() onErrorReturn", throwable)
        return false
    }
}
