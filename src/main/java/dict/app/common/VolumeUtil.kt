/*
 * Reports whether the music stream's volume is below a fraction of its maximum, and logs both
 * values.
 */
package dict.app.common

import android.content.Context
import android.media.AudioManager

import app.util.LogHelper

import com.dravonex.med.dic.AppApplication

class VolumeUtil {
    companion object VolumeChecker {
        @JvmStatic
        fun isVolumeLow(rate: Float = 0.4f): Boolean {
            val audioManager = AppApplication.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val v = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            LogHelper.log("checkVolume", "v=$v,max=$max")
            // With max 15 and the default rate 0.4, the threshold is 6.0, so volume 5 counts as
            // low and 6 does not.
            return max * rate > v
        }
    }
}
