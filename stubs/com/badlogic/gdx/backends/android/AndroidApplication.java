// Stand-in for libGDX's Android backend activity, which is served only as an AAR and needs a
// phone's GL. initialize runs the game in libGDX's HeadlessApplication, on that application's own
// thread, drawing through BlankGL20, with its Preferences in SharedPreferences. Pausing and
// resuming the activity pause and resume the game; destroying it ends the game and its thread.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;

public class AndroidApplication extends Activity {

    private Host host;
    private boolean isPaused = false;

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // Set before the game thread starts, so the listener's create() already sees it.
        Gdx.gl = Gdx.gl20 = new BlankGL20();
        host = new Host(listener);
    }

    public Context getContext() {
        return this;
    }

    @Override protected void onPause() {
        super.onPause();
        if (host != null) {
            isPaused = true;
            host.postRunnable(host.getApplicationListener()::pause);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (host != null && isPaused) {
            isPaused = false;
            host.postRunnable(host.getApplicationListener()::resume);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (host != null) {
            host.end();
            host = null;
        }
    }

    /**
     * Inner, not static: HeadlessApplication's constructor already starts the game thread, and
     * the reference to the activity is set before it runs, where a field of Host would not be.
     */
    private class Host extends HeadlessApplication {

        Host(ApplicationListener listener) {
            super(listener);
        }

        @Override public Preferences getPreferences(String name) {
            return new AndroidPreferences(AndroidApplication.this.getSharedPreferences(name, Context.MODE_PRIVATE));
        }

        /** Ends the game loop, which then pauses and disposes the listener, and waits for it. */
        void end() {
            exit();
            if (Thread.currentThread() != mainLoopThread) {
                try {
                    mainLoopThread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
