/*
 * Wraps an Android SoundPool limited to two simultaneous streams. The constructor builds the pool
 * at once, choosing by platform level between the builder with audio attributes and the older
 * constructor. The instance playSound rebuilds the pool if it is null and then plays the given
 * sound ID once, at full volume and normal rate.
 */
package com.eldenia.utils.ringtone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class Sounds
{
    private SoundPool _soundPool;

    public Sounds(Context context)
    {
        initSounds(context);
    }

    public void initSounds(Context context)
    {
        SoundPool.Builder builder = new SoundPool.Builder().setMaxStreams(2);

        // SoundPool.Builder and AudioAttributes exist only from API 21, so older devices use the
        // deprecated constructor instead.
        if (Build.VERSION.SDK_INT >= 21)
            createNewSoundPool();
        else
            createOldSoundPool();
    }

    protected void createNewSoundPool()
    {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        _soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build();
    }

    @SuppressWarnings("deprecation")
    protected void createOldSoundPool()
    {
        // The third argument, 100, is the deprecated srcQuality parameter.
        _soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
    }

    /**
     * sound_id must be an ID returned by a load call on this same pool; SoundPool.play returns 0
     * when it cannot start a stream.
     */
    public void playSound(Context context, int sound_id)
    {
        if (_soundPool == null)
            initSounds(context);

        // At this point we have _soundPool!

        // loop = 0 (no loop), loop=-1 (infinity loop)
        _soundPool.play(sound_id, 1, 1, 1, 0, 1f);
    }

    public static void playSound(int sound_id)
    {
    }

}
