package app.common;

import android.content.Intent;

/**
 * Receives the activity results GameSdk relays from the game's activity.
 */
public interface ActivityResultListener {

    /**
     * Same arguments as Activity.onActivityResult; data may be null when the activity returned no
     * intent.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
