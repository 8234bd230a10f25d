/*
 * Launches the app as the launcher does, against the local server, and prints the screen it ends
 * on. If MainActivity started another screen, as on a first run, that screen is opened from the
 * started intent before printing.
 */
package com.valsatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: starts the server stand-in, launches the app as the launcher
 * intent does and prints what the screen shows. Run it by name: mvn test -Dtest=StartApp
 */
public class StartApp extends AppHarness {

    @Test
    public void start() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity screen = open(MainActivity.class, launcher);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            System.out.println(screen.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName());
            // The first-run hand-over goes to DefaultConversationActivity, so the started intent
            // is opened as that screen.
            screen = open(DefaultConversationActivity.class, next);
        }
        System.out.println("Server stand-in: " + server.url() + "\nScreen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. It skips any hidden view together with its children, and
     * any text view, buttons included, whose text is empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
