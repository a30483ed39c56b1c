// Stand-in for the vendor's CommonBaseActivity: AppCompatActivity that listens for its broadcast actions and finishes on "finishActivity".
package com.ralnevio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class CommonBaseActivity extends AppCompatActivity {

    private static final String ACTION_FINISH = "finishActivity";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            performBroadcast(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        for (String action : getBroadcastActions()) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void performBroadcast(Intent intent) {
        if (ACTION_FINISH.equals(intent.getAction())) {
            finish();
        }
    }

    public List<String> getBroadcastActions() {
        List<String> actions = new ArrayList<>();
        actions.add(ACTION_FINISH);
        return actions;
    }
}
