/*
 * Receives Firebase Cloud Messaging pushes and forwards valid incoming-call notifications to the
 * application's incoming call manager. onMessageReceived reads the call fields from flat data
 * keys, or parses a JSON string from the "data" or "payload" entry and hands it to
 * handleDataPayload. Both paths end in handleIncomingCall, and bad input is logged, never thrown.
 */
package com.evdaro.trs.service.fcm

import android.text.TextUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.evdaro.trs.SprintIPRelayApplication
import app.incomingcall.AppLogger
import org.json.JSONObject

class TrsFcmListenerService : FirebaseMessagingService() {

  companion object {
    private val log = AppLogger.forClass(TrsFcmListenerService::class.java)
  }

  /**
   * Age is checked first, so a zero timestamp is logged as outdated; only recent, complete
   * notifications reach receiveIncomingCall, with the callid value passed as porticoId.
   */
  private fun handleIncomingCall(ani: String, porticoId: String, timestamp: Long) {
    if (isRecent(timestamp)) {
      if (!TextUtils.isEmpty(ani) && !TextUtils.isEmpty(porticoId) && timestamp > 0) {
        val incomingCallManager = SprintIPRelayApplication.getIncomingCallManager()
        incomingCallManager.receiveIncomingCall(ani, porticoId, timestamp)
      } else {
        log.error("Unrecognized FCM message received - time: " + timestamp + " ANI: " + ani + " portico ID" + porticoId)
      }
    } else {
      log.error("Outdated incoming call notification, time : " + timestamp + " Number : " + ani)
    }
  }

  private fun isRecent(timestamp: Long): Boolean {
    // Ignore notifications older than one min
    val currentTimeMillis = System.currentTimeMillis()
    // A timestamp 30 000 ms old gives 30000 < 60000, so it is recent; a future timestamp gives a
    // negative difference and also counts as recent.
    return currentTimeMillis - timestamp < 60 * 1000
  }

  private fun handleDataPayload(jsonObject: JSONObject?) {
    try {
      // The object must wrap its fields in a nested "data" object; a null argument or a missing
      // key throws into the catch below.
      val jsonObjData = jsonObject!!.getJSONObject("data")

      val timestampString = jsonObjData.getString("timestamp")
      val ani = jsonObjData.getString("ani")
      val callId = jsonObjData.getString("callid")

      val timestamp = java.lang.Long.parseLong(timestampString)
      handleIncomingCall(ani, callId, timestamp)
    } catch (e: Exception) {
      log.warn("Exception while parsing FCM data -  " + jsonObject, e)
    }

  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {

    log.debug("onMessageReceived() priority:" + remoteMessage.priority
        + " 0:unknow, 1:high, 2:normal")
    val data = remoteMessage.data
    if (!data.isEmpty()) {
      if (data.containsKey("callid")) {
        try {

          // Absent keys default instead of throwing; a missing timestamp parses to 0, which
          // isRecent rejects as outdated.
          val timestampString = data["timestamp"] ?: "0"
          val ani = data["ani"] ?: ""
          val callId = data["callid"] ?: ""

          val timestamp = java.lang.Long.parseLong(timestampString)
          handleIncomingCall(ani, callId, timestamp)
        } catch (e: Exception) {
          log.error("onMessageReceived()- invalid incoming call notification received :: $data", e)
        }

      } else if (data.containsKey("data")) {
        try {
          val dataStr = data["data"]
          var jsonObject: JSONObject? = null
          if (TextUtils.isEmpty(dataStr)) {
            // Fall back to the "data" object nested in the JSON "payload" field
            val payloadStr = data["payload"]
            if (!TextUtils.isEmpty(payloadStr)) {
              // The nested "data" object itself is passed on here, so handleDataPayload then looks
              // for a further "data" object inside it.
              jsonObject = JSONObject(payloadStr).getJSONObject("data")
            }
          } else {
            jsonObject = JSONObject(dataStr)
          }
          if (jsonObject != null) {
            handleDataPayload(jsonObject)
          }
        } catch (e: Exception) {
          log.error("Unrecognized FCM message received -  $data")
        }

      }
    }
  }

  override fun onNewToken(token: String) {
    super.onNewToken(token)
    log.verbose("onNewToken() FCM token received")
  }

}
