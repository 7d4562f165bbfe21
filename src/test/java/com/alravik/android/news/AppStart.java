package com.alravik.android.news;

import android.app.Activity;
import android.app.Application;

import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

/**
 * The start (mvn -q -B -Pstart test, not one of the tests): starts the stand-in servers, creates the
 * app from its manifest, launches the launcher and follows each screen that it starts to the home
 * screen, printing each screen's visible texts and saving a PNG of it under target/start/. The
 * app's data folder is kept in target/start-device/ between runs, as a device keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        File device = new File("target/start-device");
        AppHost.restoreData(device);
        Application app = AppHost.createApp();
        int[] count = {0};
        AppHost.followToHome(app, (Activity screen, Integer page) -> {
            String name = String.format("%02d-%s%s", ++count[0], screen.getClass().getSimpleName(), page > 0 ? "-" + page : "");
            System.out.println("== " + name);
            for (String text : AppHost.visibleTexts(screen)) {
                System.out.println("   " + text);
            }
            try {
                AppHost.screenshot(screen, new File("target/start/" + name + ".png"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        AppHost.saveData(app, device);
    }
}
