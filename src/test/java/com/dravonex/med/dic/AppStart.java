package com.dravonex.med.dic;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (`mvn -B test -Dtest=AppStart`; surefire's default patterns skip this class):
 * starts the backend stand-in and the app the way a phone does, from the launcher intent of the
 * manifest, and prints every screen it passes through with the texts it shows, ending on the screen
 * where the program rests.
 * Options: -Dapp.agree=true answers the first-start agreement as a user would;
 * -Dapp.action=com.dravonex.action.searchword (with -Dapp.word=WORD) or
 * -Dapp.action=com.dravonex.action.toMintBlue starts from those intents instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        AppHost host = new AppHost().grantPermissions();
        host.log = System.out::println;
        Intent intent = host.launcherIntent();
        String action = System.getProperty("app.action", "");
        if (!action.isEmpty()) {
            intent.setAction(action).removeCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("wordFromGuideline", System.getProperty("app.word"));
        }
        host.start(intent);
        for (int step = 0; step < 20 && host.front() != null; step++) {
            Activity shown = host.front();
            if (shown.getClass().getSimpleName().equals("PolicyDialogActivity") && Boolean.getBoolean("app.agree")) {
                System.out.println("-- the user taps 同意");
                host.tap("同意");
            } else {
                host.waitFor(3000);
                if (host.front() == shown) {
                    break;
                }
            }
        }
        if (host.front() == null) {
            System.out.println("== the program has ended");
        } else {
            System.out.println("== the program rests on " + host.front().getClass().getName());
            System.out.println("   shows: " + host.texts());
        }
    }
}
