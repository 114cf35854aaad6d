/*
 * Callback contract for receiving an activity's request code, result code and returned Intent.
 */
package reader.provider;

import android.content.Intent;

public interface ActivityResultListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
