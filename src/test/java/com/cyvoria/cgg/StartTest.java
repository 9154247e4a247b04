/*
 * Checks where a launcher start of `MainActivity` lands: sign-in on a first start, the main
 * navigation screen once signed in.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.content.Intent;

import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends BackendTestBase {

    /**
     * Builds `MainActivity` from a launcher intent and returns the screen it passes on to.
     */
    private static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return follow(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    @Test
    public void firstStartShowsSignIn() {
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void signedInUserStartsOnMainScreen() {
        // The first launch comes before sign-in. The second launch, after sign-in, must skip
        // sign-in.
        launch();
        assertEquals(NavigationActivity.class, signIn().getClass());
        assertEquals(NavigationActivity.class, launch().getClass());
    }
}
