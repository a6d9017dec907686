/*
 * Broadcast receiver whose onReceive is empty, so any delivered broadcast is ignored.
 */
package com.peltetix.syxme.eatgood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class auto_recept extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
