/*
 * Shows the shooting layout and passes every touch event to registered listeners before normal
 * dispatch. A restored instance returns to MainActivity instead of rebuilding.
 */
package com.bridetra.dev.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.ArrayList;

import jp.co.bridetra.NANICOLENS.R;

import base.BaseActivity;

public class ShootingActivity extends BaseActivity {
    /**
     * Other code registers observers in this list; dispatchTouchEvent skips null entries, and the
     * list is public and unsynchronized.
     */
    public final ArrayList<TouchListener> touchListeners = new ArrayList<>(10);

    public interface TouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring saved state restarts at MainActivity and drops this screen.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            initialize();
            setContentView(R.layout.activity_shooting);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener l : touchListeners) {
            if (l != null) {
                l.onTouch(ev);
            }
        }
        // Listeners only observe each event and cannot consume it; the return value comes from the
        // normal dispatch alone.
        return super.dispatchTouchEvent(ev);
    }
}
