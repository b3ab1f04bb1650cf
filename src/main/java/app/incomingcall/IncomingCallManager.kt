/*
 * Handles a pushed incoming call from arrival to outcome. receiveIncomingCall holds a partial wake
 * lock, checks authentication, starts ringing and looks up the caller's contact. An authenticated
 * call is shown full screen when the device is locked, or else polled for status; an
 * unauthenticated call or a failed lookup unregisters FCM. A poll either ends in a busy notice and
 * a missed-call entry, or is cancelled by rejectIncomingCall or showTermsAndCondition through
 * removeCurrentSubscription. The poll's end, a rejection, and the unauthenticated and error paths
 * all finish in releaseWakeLockAndRefresh.
 */
package app.incomingcall

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.text.TextUtils
import com.evdaro.trs.SprintIPRelayApplication
import com.evdaro.trs.core.callloghistory.entities.CallLogHistory
import com.evdaro.trs.core.callloghistory.interactors.CallLogHistoryInteractor
import com.evdaro.trs.core.contacts.entities.Contact
import com.evdaro.trs.core.contacts.interactors.ContactInteractor
import com.evdaro.trs.core.conversation.entities.StatusResponse
import com.evdaro.trs.core.conversation.interactors.CallInteractor
import com.evdaro.trs.core.userinfodata.interactor.UserInfoInteractor
import com.evdaro.trs.ui.incomingcall.IncomingCallActivity
import com.evdaro.trs.ui.termsandcondition.TermsAndConditionActivity
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import rx.Observable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

class IncomingCallManager {

    private val callInteractor: CallInteractor
    private val userInfoInteractor: UserInfoInteractor
    /**
     * Holds the RxJava 2 authentication and contact lookups, while the RxJava 1 status poll goes
     * into compositeSubscription, because the two libraries use different handle types.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    private val compositeSubscription: CompositeSubscription = CompositeSubscription()
    /**
     * Handle of the latest status poll, kept so that removeCurrentSubscription can cancel just
     * that poll; each new poll overwrites it.
     */
    private var subscription: Subscription? = null
    private val contactInteractor: ContactInteractor = ContactInteractor()
    /**
     * Replaced on every acquireWakeLock call; releaseWakeLockAndRefresh acts on whichever lock it
     * holds at that moment.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private val callLogHistoryInteractor: CallLogHistoryInteractor

    companion object {
        /**
         * Internal so that ErrorToFalse and UnregisterLogger write under this class's name.
         */
        internal val log: AppLogger = AppLogger.forClass(IncomingCallManager::class.java)

        private const val APP_ID = "YOUR_APP_ID"
    }


    init {
        callInteractor = CallInteractor()
        userInfoInteractor = UserInfoInteractor()
        callLogHistoryInteractor = CallLogHistoryInteractor()
    }

    /**
     * Either branch then saves the call with the notification helper. Only the unlocked branch
     * starts a poll, so a call shown on the lock screen is not polled here.
     */
    private fun presentIncomingCall(name: String, number: String, ucid: String, time: Long) {
        if (DeviceUtils.isDeviceLocked(SprintIPRelayApplication.getAppContext())) {
            /*When device is locked, starting the incoming call screen*/
            startIncomingCallActivity(name, number, ucid, time)
        } else {
            /*If device is unlocked, polling incomingCallStatusRepeat api*/
            pollIncomingCallStatus(name, number, ucid, time)
        }
        SprintIPRelayApplication.getNotificationHelper().saveIncomingCall(number, name, ucid, time)
    }

    /**
     * Sends a busy notice and records a missed call once the ring window ends unanswered. The
     * filter drops responses that are still ringing. Any error raised before onErrorReturn,
     * including one thrown by isNoAnswerCall or by the busy request, becomes false and still
     * reaches logIncomingCall, so a failed status check is also recorded as missed.
     */
    private fun pollIncomingCallStatus(name: String, number: String, ucid: String, time: Long) {
        // Stored and added to compositeSubscription so that a reject or an answer can cancel it
        // before the missed-call steps run.
        subscription = callInteractor.incomingCallStatusRepeat(ucid, APP_ID)
                .filter({ response: StatusResponse? -> isNoAnswerCall(response!!) })
                .flatMap { response: StatusResponse? -> callInteractor.sendNotifyRequest(APP_ID, ucid, UrlConstants.CallAction.busy) }
                .onErrorReturn { throwable: Throwable? -> ErrorToFalse.logAndReturnFalse(throwable) }
                .flatMap { logIncomingCall(number, time, name) }
                .subscribe({ t ->
                    log.debug("incomingCallStatusRepeat() complete")
                    // Reached after the missed call is recorded. Errors from the call-log insert
                    // come after onErrorReturn and go to the second handler, which ends the same
                    // way.
                    releaseWakeLockAndRefresh()
                }, { error ->
                    log.warn("incomingCallStatusRepeat() error", error)
                    releaseWakeLockAndRefresh()
                })
        subscription?.let { addToComposite(it) }
    }

    /**
     * Decides, for each status response, whether the call went unanswered. For example, code 200
     * with isToStopOnTimeElapsed returns true and the busy notice follows. Code 200 while
     * connected, connecting or still incoming returns false, and polling continues. Code 500, or
     * code 200 in any other state, throws, and the filter turns that into a stream error.
     */
    private fun isNoAnswerCall(response: StatusResponse): Boolean {
        if (response.status.code != 200) {
            log.warn("isNoAnswerCall() Status error. code:" + response.status.code)
            throw Exception("Status error. code:" + response.status.code)
        } else if (response.isToStopOnTimeElapsed) {
            log.debug("isNoAnswerCall()isToStopOnTimeElapsed" + response.isToStopOnTimeElapsed)
            return true
        } else if (response.response.isCallConnected
                || response.response.isCallConnecting
                || response.response.connectionStatus.equals(StatusResponse.Response.STATUS_INCOMING_CALL, ignoreCase = true)) {
            return false
        } else {
            log.warn("isNoAnswerCall() Status error. call not connected or not connecting")
            throw Exception("Status error. call not connected or not connecting")
        }
    }


    /**
     * Clears the notification and stops the ringtone as soon as flatMap calls it, before the
     * returned insert is subscribed. The missed caller is shown by name, or by number when the
     * name is empty.
     */
    private fun logIncomingCall(number: String, time: Long, name: String): Observable<Boolean> {
        SprintIPRelayApplication.getNotificationHelper().clearIncomingCall()
        SprintIPRelayApplication.getNotificationHelper().setMissedCaller(if (TextUtils.isEmpty(name)) number else name)
        RingtonePlayer.getInstance().stop()
        return insertCallLogHistory(number, time, 2)
    }

    private fun startIncomingCallActivity(name: String, number: String, ucid: String, time: Long) {
        val intent = Intent()
        intent.setClass(SprintIPRelayApplication.getAppContext(), IncomingCallActivity::class.java)
        // NEW_TASK is required to start an activity from the application context. CLEAR_TASK
        // leaves the incoming-call screen as the only activity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK)
        // showTermsAndCondition uses the same NUMBER, UCID, TIME and CALL_TYPE keys.
        intent.putExtra("NAME", name)
        intent.putExtra("NUMBER", number)
        intent.putExtra("UCID", ucid)
        intent.putExtra("TIME", time)
        intent.putExtra("CALL_TYPE", 0)
        SprintIPRelayApplication.getAppContext()
                .startActivity(intent)
    }

    /**
     * Entry point for a pushed call. The wake lock is taken first so the device stays awake for up
     * to 60 s while the lookups run. The disposable is tracked so that clearSubscriptions can
     * cancel a lookup still in flight.
     */
    fun receiveIncomingCall(phoneNumber: String, ucid: String, time: Long) {
        acquireWakeLock()
        val disposable = userInfoInteractor.isUserAuthenticated()
                .toObservable()
                .flatMap({ isAuthenticated: Boolean -> ringAndFindContact(isAuthenticated, phoneNumber) },
                        ContactPairCombiner::pairWith)

                .subscribe({ pair ->
                    val isAuthenticated = pair.first as Boolean
                    val contact = pair.second as Contact

                    log.debug("receiveIncomingCall() isAuthenticated: " + isAuthenticated + " contactName:" + contact.name)

                    // An unauthenticated user gets no call screen; this branch takes the same
                    // unregister-and-release path as the error handler below.
                    if (isAuthenticated) {
                        presentIncomingCall(contact.name, phoneNumber, ucid, time)
                    } else {
                        unregisterFcm()
                        releaseWakeLockAndRefresh()
                    }
                }, { throwable: Throwable? ->
                    log.warn("receiveIncomingCall() error ", throwable)
                    unregisterFcm()
                    releaseWakeLockAndRefresh()
                })
        trackSubscription(disposable)
    }

    /**
     * Starts the ringtone before the lookup, so ringing does not wait for the contact. An
     * unauthenticated call is still looked up but never rings.
     */
    private fun ringAndFindContact(isAuthenticated: Boolean, phoneNumber: String): ObservableSource<Contact> {
        log.debug("receiveIncomingCall() isAuthenticated:" + isAuthenticated + " ")
        if (isAuthenticated) {
            RingtonePlayer.getInstance().play()
        }
        return contactInteractor.getContactByPhoneNumber(phoneNumber).toObservable()
    }

    fun rejectIncomingCall(phoneNumber: String, ucid: String, time: Long) {
        // The declined call is no longer in its ring window: no missed call or busy follows.
        removeCurrentSubscription()
        RingtonePlayer.getInstance().stop()
        SprintIPRelayApplication.getNotificationHelper().clearIncomingCall()
        // The reject notice is not tracked, so clearSubscriptions cannot cancel it, and the wake
        // lock is released without waiting for its reply.
        callInteractor.sendNotifyRequest(APP_ID, ucid, UrlConstants.CallAction.reject)
                .subscribe({ ok -> log.debug("rejectIncomingCall() notify: $ok") },
                        { error -> log.warn("rejectIncomingCall() notify error", error) })
        releaseWakeLockAndRefresh()
        // Sends the action that a full-screen incoming-call screen would use to close.
        broadcastFinishCall()
    }

    private fun unregisterFcm() {
        userInfoInteractor.unregisterFcm()
                .subscribe(UnregisterLogger::logUnregistered, this::logUnregisterError)

    }

    private fun logUnregisterError(throwable: Throwable) {
        log.error("unregisterFcm() error", throwable);
    }

    private fun acquireWakeLock() {
        val powerManager = SprintIPRelayApplication.getAppContext()
                .getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                IncomingCallManager::class.java.simpleName)
        // 60 * 1000L = 60,000 ms, so the lock times out by itself after 60 s if no path releases
        // it.
        wakeLock!!.acquire(60 * 1000L)
    }

    private fun insertCallLogHistory(number: String, time: Long, type: Int): Observable<Boolean> {
        return callLogHistoryInteractor.insertIntoCallLogHistory(CallLogHistory(number, type, time))
    }

    private fun trackSubscription(subscription: Disposable) {
        subscriptions.add(subscription)
    }

    private fun addToComposite(subscription: Subscription) {
        compositeSubscription.add(subscription)
    }

    private fun releaseWakeLockAndRefresh() {
        // The isHeld check is needed because a timed lock may already have expired, and releasing
        // an unheld wake lock throws.
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.release()
        }
        // Sent even when no lock was held, so every outcome that reaches here refreshes the call
        // log.
        sendRefreshCallLogBroadcast()
    }

    private fun broadcastFinishCall() {
        val intent = Intent()
        intent.setAction("com.evdaro.trs.ACTION_FINISH_INCOMING_CALL_FULL_SCREEN")
        SprintIPRelayApplication.getAppContext()
                .sendBroadcast(intent)
    }

    private fun sendRefreshCallLogBroadcast() {
        val intent = Intent()
        intent.setAction("com.evdaro.trs.ACTION_REFRESH_CALL_LOG")
        SprintIPRelayApplication.getAppContext()
                .sendBroadcast(intent)
    }

    /**
     * Answers the call by opening TermsAndConditionActivity with the call's number, UCID and time
     * in place of a call screen.
     */
    fun showTermsAndCondition(phoneNumber: String, ucid: String, time: Long) {
        // The answered call is no longer in its ring window: no busy, no missed call after 60 s.
        removeCurrentSubscription()
        RingtonePlayer.getInstance().stop()
        SprintIPRelayApplication.getNotificationHelper().clearIncomingCall()
        val intent = Intent()
        intent.setClass(SprintIPRelayApplication.getAppContext(), TermsAndConditionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("NUMBER", phoneNumber)
        intent.putExtra("UCID", ucid)
        intent.putExtra("TIME", time)
        intent.putExtra("CALL_TYPE", 0)
        SprintIPRelayApplication.getAppContext()
                .startActivity(intent)
        broadcastFinishCall()
    }

    /**
     * Removing the poll from the RxJava 1 composite also unsubscribes it, and that is what stops
     * the busy notice. The field is not cleared, so a second call only repeats the removal.
     */
    fun removeCurrentSubscription() {
        if (subscription != null) {
            compositeSubscription.remove(subscription)
        }
    }

    /**
     * Both clear calls dispose their current entries but leave the containers usable, so the
     * manager can still take later calls.
     */
    fun clearSubscriptions() {
        subscriptions.clear()
        compositeSubscription.clear()
    }
}
