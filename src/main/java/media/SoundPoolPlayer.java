/*
 * Plays short WAV clips from the assets folder through one shared MediaPlayer, chosen by the int
 * codes declared below. The constructor maps each code to an asset path and registers this object
 * as the prepared listener. playShortResource resets the player, hands it the asset and prepares
 * it asynchronously, and onPrepared then starts playback. A new request replaces any clip in
 * progress, and after release both play and stop return without doing anything.
 */
package media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;

public class SoundPoolPlayer implements MediaPlayer.OnPreparedListener {


    public static final int notenoughmoney = 1;
    public static final int correct_answer = 2;
    public static final int game_line = 3;
    public static final int game_unlocked = 4;
    public static final int money = 5;
    public static final int money_vanish = 6;
    public static final int money_old = 7;
    public static final int out_of_money = 8;
    public static final int quiz_countdown = 9;
    public static final int wrong_answer = 10;

    private static final String TAG = SoundPoolPlayer.class.getName();
    private MediaPlayer mediaPlayer;
    /**
     * Filled once in the constructor and only read afterwards; paths are relative to the assets
     * folder.
     */
    private SparseArray<String> mSounds = new SparseArray<>();

    private Context pContext;


    public SoundPoolPlayer(Context pContext) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        this.pContext = pContext;
        //init sound file paths
        mSounds.put(notenoughmoney, "sounds/notenoughmoney.wav");
        mSounds.put(correct_answer, "sounds/correct_answer.wav");
        mSounds.put(game_line, "sounds/game_line.wav");
        mSounds.put(game_unlocked, "sounds/game_unlocked.wav");
        mSounds.put(money, "sounds/money.wav");
        mSounds.put(money_vanish, "sounds/money_vanish.wav");
        mSounds.put(money_old, "sounds/money_old.wav");
        mSounds.put(out_of_money, "sounds/out_of_money.wav");
        mSounds.put(quiz_countdown, "sounds/quiz_countdown.wav");
        mSounds.put(wrong_answer, "sounds/wrong_answer.wav");
    }


    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }


    /**
     * Play a sound from the assets folder. Is using the androids MediaPlayer class.
     *
     * @param code key of the sound to play
     */
    public void playShortResource(int code) {
        if (mediaPlayer == null) {
            return;
        }
        String path = mSounds.get(code);
        // Reset puts the player back in its idle state, the only state in which setDataSource is
        // allowed, even if a clip is still playing.
        mediaPlayer.reset();
        try (AssetFileDescriptor sound = pContext.getAssets().openFd(path)) {
            // The offset and length are needed because an asset is a slice of the packed file; the
            // descriptor is closed when the try block ends.
            mediaPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // If setDataSource failed above, the player is still idle, so this throws
            // IllegalStateException, which is handled below.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Illegal state when tried to play sound: " + path, e);
            mediaPlayer.reset();
        }
    }

    /**
     * Stop the sound from the assets folder. Is using the androids MediaPlayer class.
     */
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    /***
     * Release resources
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field is what makes the null checks in playShortResource and stop skip
            // all work after release.
            mediaPlayer = null;
        }
    }


}
