/*
 * Callback contract that hands an activity result's request code, result code and intent to a
 * listener.
 */
package com.velnovo.kxpadparent.activity.selfInterface;

import android.content.Intent;

public interface OnTabActivityResultListener {
    void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
