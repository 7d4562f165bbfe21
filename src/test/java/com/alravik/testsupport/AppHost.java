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
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityOnBoard;
import com.alravik.android.news.utils.PreferencesManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
import java.util.function.BooleanSupplier;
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
        PreferencesManager.setUseDevCdnAppConfig(app, "On");
        run(100);
        return app;
    }

    /**
     * createApp as on a new install: no home screen views or saved stories kept by an earlier
     * test of this JVM.
     */
    public static Application createNewInstall() throws Exception {
        ActivityNavigation.labelToViewModelMap.clear();
        SavedContent.clear();
        return createApp();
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

    /**
     * Runs as run does until the condition holds (network answers take real time, however long
     * the machine needs), for at most this much simulated time; whether it holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        for (long done = 0; done < millis && !condition.getAsBoolean(); done += 100) {
            run(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Starts the home screen as a new process would: without the views that an earlier home
     * screen of this JVM left in ActivityNavigation's static labelToViewModelMap (a test that
     * starts one should destroy it at its end, as leaving the app does).
     */
    public static ActivityController<ActivityNavigation> startHome(Intent intent) {
        ActivityNavigation.labelToViewModelMap.clear();
        return Robolectric.buildActivity(ActivityNavigation.class, intent).setup();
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

    /** The first view under root of this type, shown or not; null when there is none. */
    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findView(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that a reader sees on the screen, in the order of its views. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Taps the shown view under root that reads this text, as a reader would: its nearest view
     * that listens for clicks, or its row when it lies in a list.
     */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        throw new AssertionError("nothing to tap that reads \"" + text + "\" among " + texts);
    }

    /** The shown TextView under view that reads this text; null when there is none. */
    public static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that a reader sees under this view (a dialog's window, say). */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Starts the activity that the app asked for last (failing when it asked for none) and lets
     * it run for a while, as the device would.
     */
    public static Activity launchNext(Application app) throws ClassNotFoundException {
        run(300);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("no activity was started: " + next);
        }
        Activity activity = launch(next);
        run(2000);
        return activity;
    }

    /**
     * Scrolls the shown lists under root down, as a reader would, until a view reading this text
     * shows.
     */
    public static void scrollTo(View root, String text) {
        for (int step = 0; findText(root, text) == null; step++) {
            if (step == 30) {
                throw new AssertionError("\"" + text + "\" never shows among " + visibleTexts(root));
            }
            scrollLists(root);
            run(200);
        }
    }

    private static void scrollLists(View view) {
        if (view.isShown() && view instanceof RecyclerView) {
            ((RecyclerView) view).scrollBy(0, view.getHeight() / 2);
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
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
