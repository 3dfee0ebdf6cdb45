package com.synetra.nightlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.synetra.nightlight.activities.AMain;
import com.synetra.nightlight.activities.AMenu;
import com.synetra.nightlight.activities.ATutorial;
import com.synetra.nightlight.utils.UFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host's part, as a device does it: the replacement server from stubs/server, the launcher
 * activity from the manifest, the main looper with the app's worker threads, and the activity
 * stack (starts, finishes, CLEAR_TOP / SINGLE_TOP, Home and return), and the microphone. Intents
 * for other apps are kept in {@link #external}.
 */
public final class AppDriver {

    public static final String WS_BASE_PROPERTY = "nightlight.ws.base";
    private static final File SHIPPED_DATA = new File("stubs/server/data");

    public static final List<Intent> external = new ArrayList<>();
    /** Microphone level: each sample alternates +level / -level; 0 is silence. */
    public static volatile short micLevel;
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static Process server;
    private static File serverData;

    private AppDriver() {
    }

    /** Starts the replacement server on a free port, on a copy of its data, and points the app at it. */
    public static File startServer() throws IOException {
        if (server == null || !server.isAlive()) {
            serverData = Files.createTempDirectory("nightlight-server").toFile();
            copy(SHIPPED_DATA.toPath(), serverData.toPath());
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/server/NightlightServer.java", "0", serverData.getPath()).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            if (line == null || !line.startsWith("NightlightServer listening on "))
                throw new IOException("server did not start: " + line);
            System.setProperty(WS_BASE_PROPERTY, "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1));
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        return serverData;
    }

    /** Writes one data file of the running server (promo.json, versions.json, sounds/...). */
    public static void serverData(String name, String content) throws IOException {
        Files.write(new File(startServer(), name).toPath(), content.getBytes("UTF-8"));
    }

    /** Puts the server's shipped data back after a test changed it. */
    public static void restoreServerData() throws IOException {
        copy(SHIPPED_DATA.toPath(), startServer().toPath());
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** A device decodes any media file; the host is told so. */
    public static void playableMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER, found through the package manager. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10); // a device's read blocks until the buffer fills; the host's returns at once
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? micLevel : -micLevel);
                return size;
            }
        });
        // A new process finds its storage anew: the app keeps the path in a static, and the host
        // gives each test its own directory within one JVM.
        UFile.initDiskCacheDir(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(main);
        return front();
    }

    public static Activity front() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T front(Class<T> cls) {
        Activity a = front();
        if (!cls.isInstance(a)) throw new AssertionError("in front: " + a + ", expected " + cls.getSimpleName());
        return (T) a;
    }

    /** Lets the app run for about ms of device time, worker threads included. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    /** Runs the app until the condition holds; false if it does not within ms. */
    public static boolean runUntil(BooleanSupplier condition, long ms) {
        for (long t = 0; t <= ms; t += 20) {
            follow();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        follow();
        return condition.getAsBoolean();
    }

    /** Runs until the given activity is in front and settled. */
    public static <T extends Activity> T runUntilFront(Class<T> cls, long ms) {
        runUntil(() -> cls.isInstance(front()), ms);
        run(300);
        return front(cls);
    }

    /** From the launcher through the reduced tutorial, answering "no" (no tutorial next time), to the main screen. */
    public static AMain toMain() throws IOException {
        startServer();
        playableMedia();
        launch();
        ATutorial tutorial = runUntilFront(ATutorial.class, 20000);
        ViewPager pager = tutorial.findViewById(R.id.a_tutorial_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        run(300);
        click(R.id.f_help_tutorial_negative_btn);
        return runUntilFront(AMain.class, 5000);
    }

    /** From the main screen's footer button into the menu. */
    public static AMenu toMenu(int footerButtonId) throws IOException {
        if (!(front() instanceof AMain)) toMain();
        click(footerButtonId);
        return runUntilFront(AMenu.class, 5000);
    }

    public static void click(int viewId) {
        View v = front().findViewById(viewId);
        if (v == null) throw new AssertionError("no view " + viewId + " in " + front());
        click(v);
    }

    public static void click(View v) {
        v.performClick();
        run(300);
    }

    public static void back() {
        front().onBackPressed();
        run(300);
    }

    /** Home: the activity in front is paused and stopped, as when the user leaves the app. */
    public static void home() {
        ActivityController<? extends Activity> top = stack.peek();
        top.pause().userLeaving().stop();
        run(100);
    }

    /** Back to the app from Home or from another app. */
    public static void returnToApp() {
        stack.peek().restart().resume().postResume();
        run(300);
    }

    /** Ends every activity (after a test). */
    public static void reset() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        external.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName()))
                open(started);
            else
                external.add(started);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause();
            if (!stack.isEmpty()) stack.peek().restart().resume().postResume();
            done.stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            reset();
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (top != null && !top.get().isFinishing()) top.pause();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            ActivityController<? extends Activity> existing = null;
            for (ActivityController<? extends Activity> c : stack)
                if (c.get().getClass() == cls && !c.get().isFinishing()) existing = c;
            if (existing != null) {
                while (stack.peek() != existing) {
                    ActivityController<? extends Activity> c = stack.pop();
                    if (!c.get().isFinishing()) c.get().finish();
                    c.pause().stop().destroy();
                }
                if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.newIntent(intent).restart().resume().postResume();
                    return;
                }
                stack.pop();
                existing.get().finish();
                existing.stop().destroy();
            }
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c == top && top != null) {
                if (top.get().isFinishing()) {
                    it.remove();
                    top.stop().destroy();
                } else {
                    top.stop();
                }
            }
        }
        stack.push(next);
    }

    /** The texts the activity in front shows. */
    public static List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(front().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View v, List<String> texts) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }
}
