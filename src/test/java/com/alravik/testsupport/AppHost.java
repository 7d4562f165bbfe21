package com.alravik.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityOnBoard;
import com.alravik.android.news.utils.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * The host's part of running the app under Robolectric, as a device would: it keeps the app's data
 * folder between runs, creates the content providers that the manifest names, lets the main looper
 * and the network run, starts the activity that a screen asks for, and taps as a reader would where
 * a screen waits for one (onboarding's Next and Done). The app's own code does the rest.
 */
public final class AppHost {
    /** Robolectric's data folder of the app: "<manifest package>-dataDir" in its temp folder. */
    private static final String DATA_DIR = "com.alravik.android.news-dataDir";

    private AppHost() {
    }

    /**
     * Puts a saved data folder in place. Call it before the app is created (the test class has
     * {@code @LazyApplication(LazyLoad.ON)}).
     */
    public static void restoreData(File saved) throws IOException {
        if (saved.isDirectory()) {
            copy(saved.toPath(), RuntimeEnvironment.getTempDirectory().createIfNotExists(DATA_DIR));
        }
    }

    public static void saveData(Application app, File saved) throws IOException {
        copy(new File(app.getApplicationInfo().dataDir).toPath(), saved.toPath());
    }

    /**
     * Creates the app from its manifest (its Application's onCreate runs), then its content
     * providers, and points its settings at the stand-in servers on this machine.
     */
    public static Application createApp() throws Exception {
        StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        if (!new File(app.getApplicationInfo().dataDir).getName().equals(DATA_DIR)) {
            throw new IllegalStateException("unexpected data folder " + app.getApplicationInfo().dataDir);
        }
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(
                    Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        PreferencesManager.setApiEnvironmentTag(app, "development");
        run(100);
        return app;
    }

    /** Lets the main looper run for this much simulated time, giving the network real time too. */
    public static void run(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Launches the launcher and follows the screens that it starts, handing each to onScreen
     * (with a page number within the screen), until the home screen has shown its front.
     */
    public static Activity followToHome(Application app, BiConsumer<Activity, Integer> onScreen) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(launcher);
        int page = 0;
        for (int step = 0; step < 300; step++) {
            run(200);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                onScreen.accept(screen, page);
                screen = launch(next);
                page = 0;
                continue;
            }
            if (screen instanceof ActivityOnBoard && step % 5 == 4) {
                onScreen.accept(screen, page++);
                screen.findViewById(com.alravik.android.news.R.id.on_boarding_next).performClick();
            }
            if (screen instanceof ActivityNavigation && step > 10 && visibleTexts(screen).size() > 5) {
                run(2000);
                onScreen.accept(screen, page);
                return screen;
            }
        }
        onScreen.accept(screen, page);
        return screen;
    }

    /** The texts that a reader sees on the screen, in the order of its views. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
