/*
 * Maps a sound-button state to its drawable and keeps the last result in icon.
 */
package app.word.sound;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dravonex.med.dic.R;

public class SoundIconProvider {
    public Drawable icon = null;

    public Drawable getSoundIcon(final Context context, Integer state) {
        // States 1, 2 and 3 each pick a drawable. Any other value leaves icon unchanged, so the
        // previous drawable is returned, or null before the first match.
        switch (state) {
            case 1:
                icon = context.getResources().getDrawable(R.drawable.word_sound_new);
                break;
            case 2:
                icon = context.getResources().getDrawable(
                        R.drawable.word_sound_disable_new);
                break;
            case 3:
                icon = context.getResources().getDrawable(
                        R.drawable.word_sound_push_new);
                break;
        }
        return icon;
    }
}
