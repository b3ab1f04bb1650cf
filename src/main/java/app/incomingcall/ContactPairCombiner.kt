/*
 * Bundles the authentication flag with the looked-up contact into one Pair for
 * receiveIncomingCall.
 */
package app.incomingcall

import android.util.Pair
import com.evdaro.trs.core.contacts.entities.Contact

internal object ContactPairCombiner {
    internal fun pairWith(isAuthenticated: Boolean, contact: Contact): Pair<Boolean, Contact> {
        return Pair(isAuthenticated, contact)
    }
}
