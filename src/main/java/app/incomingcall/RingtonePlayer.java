/*
 * Plays and stops the default ringtone through one shared instance, sounding only when the ringer
 * is in normal mode. play fetches the ringtone on first use and keeps it; stop halts it and drops
 * it so the next play fetches it again.
 */
package app.incomingcall;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.provider.Settings;

import com.evdaro.trs.SprintIPRelayApplication;

public class RingtonePlayer {
  
  private static RingtonePlayer instance;
  private final AudioManager audioManager;
  private Ringtone ringtone = null;

  private RingtonePlayer() {
    audioManager = (AudioManager) SprintIPRelayApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
  }

  public static RingtonePlayer getInstance() {
    // Creation is guarded by the class lock so two threads cannot each build an instance.
    synchronized (RingtonePlayer.class) {
      if (null == instance) {
        instance = new RingtonePlayer();
      }
    }
    return instance;
  }

  public void play() {
    // In silent or vibrate mode nothing is fetched or played.
    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
      Context context = SprintIPRelayApplication.getAppContext();
      if (this.ringtone == null && context != null) {
        ringtone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);
      }
      if (ringtone != null) {
        synchronized(ringtone) {
          ringtone.play();
        }
      }
    }
  }

  public void stop() {
    if (ringtone != null) {
      ringtone.stop();
      ringtone = null;
    }
  }
}
