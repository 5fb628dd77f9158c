package launcher;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of both programs: Robolectric plays the device. It starts the manifest's launcher activity of the
 * app named by -Dapp=photo|plugin, then every activity and service that the app starts (results go back to the
 * caller), runs the main looper, and reads the user's actions, one a line, from the file named by -Dactions
 * (or standard input): tap ID|TEXT|X Y, hold ID|TEXT|X Y MS, swipe X1 Y1 X2 Y2 [MS], type ID TEXT, enter, back, launch,
 * allow PERMISSION, wait MS, screen, shot FILE. A finger reaches only views that show and are enabled. It prints the screen after
 * each action, the toasts shown and the notifications up in the shade (tap TEXT sends one's content intent). It creates
 * none of the app's classes itself. Run it with start/run, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final String[] PACKAGES = {"cn.garmevio.photo", "com.gardenix.lib"};

    /** One started activity, and the request code its caller waits on (-1: none). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        Runnable pendingResult; // the result of an activity it started that finished under another one

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    /** The services running, by class: a started service runs until it stops, and each start goes to it. */
    private final java.util.Map<Class<?>, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private final java.util.Map<Class<?>, Integer> lastStartIds = new java.util.HashMap<>();
    private int startIds;
    private final java.util.Set<Object> answeredPermissions = new java.util.HashSet<>();
    private Activity lastActivity;
    private final List<String> toasts = new ArrayList<>(); // shown since the screen was last printed
    private int toastsSeen;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String app = System.getProperty("app", "photo");
        String prefix = "plugin".equals(app) ? PACKAGES[1] : PACKAGES[0];
        String launcher = launcherOf(prefix);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(launcher).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the launcher " + launcher + " is not in the build yet (see build/excluded.txt)");
        }
        startServers();
        MediaPlayers.install(); // the device plays sound files
        Microphone.install(); // and hears a tone
        // The device's native graphics set up their file-descriptor path before the app runs: set up lazily by the
        // first decode on an app thread (the plug-in's image downloads) while the main thread draws, it can abort.
        try (FileInputStream none = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(none.getFD());
        }
        // The device's shared storage is there, as on a phone, with 4 GB free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 << 20, 1 << 20, 1 << 20);
        MediaStoreProvider.install(); // and its media store, with one photo taken
        WifiNetwork.install(); // on Wi-Fi
        GpsReceiver.install(); // and its GPS receiver gets a fix
        // The screen draws its frames as the device's time passes (Robolectric's runs an animation's frames at once).
        ShadowChoreographer.setPaused(true);
        launch(cls);
        printScreen();

        String actions = System.getProperty("actions", "-");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                "-".equals(actions) ? System.in : new FileInputStream(actions), StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                act(line, cls);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
            settle();
            if (stack.isEmpty()) {
                System.out.println("(the app has no activity left; launch starts it again)");
                continue;
            }
            printScreen();
        }
    }

    /** The user taps the app's launcher icon: its launcher activity starts. */
    private void launch(Class<? extends Activity> cls) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), cls);
        stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), -1));
        settle();
    }

    /** The launcher activity of the manifest whose class lies in the app's package. */
    private static String launcherOf(String prefix) throws Exception {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<activity\\s+android:name=\"([^\"]+)\"[^>]*>(.*?)</activity>", Pattern.DOTALL)
                .matcher(manifest);
        while (m.find()) {
            if (m.group(1).startsWith(prefix) && m.group(2).contains("android.intent.category.LAUNCHER")) {
                return m.group(1);
            }
        }
        throw new AssertionError("no launcher activity for " + prefix + " in the manifest");
    }

    /** The stand-in servers, where the build has them. */
    private static void startServers() throws Exception {
        try {
            Class.forName("stub.server.StubServer").getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("(no stand-in server in the build)");
        }
    }

    private void act(String line, Class<? extends Activity> launcher) throws Exception {
        String[] parts = line.split("\\s+", 3);
        if (stack.isEmpty() && !parts[0].matches("launch|allow|wait|screen")) {
            return; // nothing is on the screen for the finger, the keys or a shot: the loop says so
        }
        switch (parts[0]) {
            case "tap":
                tap(line.substring(4).trim());
                break;
            case "hold":
                hold(line.substring(5).trim());
                break;
            case "swipe":
                swipe(line.substring(6).trim());
                break;
            case "type":
                View view = find(parts[1]);
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException("no text field " + parts[1]);
                }
                view.requestFocus();
                ((EditText) view).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "enter": // the keyboard's action key (Send, Done, Enter) in the text field that has the focus
                View field = focused().findFocus();
                if (!(field instanceof EditText)) {
                    throw new IllegalArgumentException("no text field has the focus");
                }
                ((EditText) field).onEditorAction(((EditText) field).getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            case "back":
                View root = focused();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "launch": // from the launcher icon, after Back has left the app (the same device, its data kept)
                if (!stack.isEmpty()) {
                    throw new IllegalStateException("the app is still on the screen");
                }
                launch(launcher);
                break;
            case "allow": // the user turns a permission of the app on in the system's settings
                allow(parts[1]);
                break;
            case "wait":
                waitFor(Long.parseLong(parts[1]));
                break;
            case "screen":
                break;
            case "shot":
                shot(roots(), new File(line.substring(5).trim()));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + parts[0]);
        }
    }

    /** Settings list only the permissions that the app's manifest asks for; the one turned on is granted to the app. */
    private static void allow(String permission) throws Exception {
        android.content.pm.PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions == null || !java.util.Arrays.asList(info.requestedPermissions).contains(permission)) {
            throw new IllegalArgumentException("the app asks for no permission " + permission);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        System.out.println("(settings: the user allows " + permission + ")");
    }

    private void tap(String target) throws InterruptedException {
        if (target.matches("\\d+ \\d+")) {
            touch(Integer.parseInt(target.split(" ")[0]), Integer.parseInt(target.split(" ")[1]));
            return;
        }
        View view = find(target);
        if (view == null && tapNotification(target)) {
            return; // no view on the screen has the text: a notification in the shade that has it
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        List<View> roots = roots();
        int[] window = origin(view.getRootView(), roots.get(roots.size() - 1));
        windowAt(roots, window[0] + seen.centerX(), window[1] + seen.centerY()); // windows watching outside are told
        View clickable = view;
        while (clickable != null && !clickable.isClickable()) {
            ViewGroup parent = clickable.getParent() instanceof ViewGroup ? (ViewGroup) clickable.getParent() : null;
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(clickable);
                list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                return;
            }
            clickable = parent;
        }
        (clickable != null ? clickable : view).performClick();
    }

    /** A finger's tap at a point of the screen (pixels of `shot`), as the window there gets it. */
    private void touch(int x, int y) throws InterruptedException {
        touch(x, y, 0);
    }

    /** A finger held on a point (pixels of `shot`) for ms milliseconds: a long press, or press-and-hold buttons. */
    private void touch(int x, int y, long ms) throws InterruptedException {
        List<View> roots = roots();
        View root = windowAt(roots, x, y);
        int[] at = origin(root, roots.get(roots.size() - 1));
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            if (action == MotionEvent.ACTION_UP) {
                waitFor(ms);
            }
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - at[0], y - at[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** swipe X1 Y1 X2 Y2 [MS]: the finger drags from one point to the other (pixels of `shot`) in MS milliseconds (300). */
    private void swipe(String args) throws InterruptedException {
        String[] a = args.split("\\s+");
        int x1 = Integer.parseInt(a[0]), y1 = Integer.parseInt(a[1]), x2 = Integer.parseInt(a[2]), y2 = Integer.parseInt(a[3]);
        int steps = (int) Math.max(1, (a.length > 4 ? Long.parseLong(a[4]) : 300) / 50);
        List<View> roots = roots();
        View root = windowAt(roots, x1, y1);
        int[] at = origin(root, roots.get(roots.size() - 1));
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(1f, i / (float) steps);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x1 + (x2 - x1) * f - at[0], y1 + (y2 - y1) * f - at[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
            if (i < steps) {
                waitFor(50);
            }
        }
    }

    /** hold ID|TEXT|X Y MS: the finger on the view's middle, or on the point, for MS milliseconds. */
    private void hold(String args) throws InterruptedException {
        String target = args.substring(0, args.lastIndexOf(' ')).trim();
        long ms = Long.parseLong(args.substring(args.lastIndexOf(' ') + 1));
        if (target.matches("\\d+ \\d+")) {
            touch(Integer.parseInt(target.split(" ")[0]), Integer.parseInt(target.split(" ")[1]), ms);
            return;
        }
        View view = find(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to hold: " + target);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        List<View> roots = roots();
        int[] window = origin(view.getRootView(), roots.get(roots.size() - 1));
        touch(window[0] + at[0] + view.getWidth() / 2, window[1] + at[1] + view.getHeight() / 2, ms);
    }

    /**
     * A view by id name (of either app's R) or by its text, looked up from the top window down, that a finger can reach:
     * shown on the screen, not covered by a page or window above it, and enabled.
     */
    private View find(String target) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(target, "id", PACKAGES[0]);
        List<View> roots = roots();
        String why = null;
        for (int w = 0; w < roots.size(); w++) {
            List<View> found = new ArrayList<>();
            if (id != 0) {
                collect(roots.get(w), v -> v.getId() == id, found);
            }
            collect(roots.get(w), v -> matches(v, target), found);
            for (View view : found) {
                String reason = unreachable(view, roots.subList(0, w), roots.get(roots.size() - 1));
                if (reason == null) {
                    return view;
                }
                why = why != null ? why : reason;
            }
        }
        if (why != null) {
            throw new IllegalArgumentException(target + " " + why);
        }
        return null;
    }

    private static boolean matches(View view, String text) {
        return view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())
                || view instanceof EditText && ((EditText) view).length() == 0 && text.equals(String.valueOf(((EditText) view).getHint()))
                || text.equals(String.valueOf(view.getContentDescription()));
    }

    private static void collect(View view, java.util.function.Predicate<View> test, List<View> into) {
        if (!view.isShown()) {
            return;
        }
        if (test.test(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), test, into);
            }
        }
    }

    /** Why a finger can't reach the view (null: it can): off the screen, covered, or not enabled. */
    private static String unreachable(View view, List<View> above, View screen) {
        String hidden = hidden(view, above, screen);
        if (hidden != null) {
            return hidden;
        }
        for (View window : above) {
            if (modal(window)) {
                return "is behind a dialog above it, which takes the taps beside it";
            }
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        return (clickable.isClickable() ? clickable : view).isEnabled() ? null : "is not enabled";
    }

    /** Why the view doesn't show (null: some of it does): off the screen, or covered by a window or view above it. */
    private static String hidden(View view, List<View> above, View screen) {
        Rect seen = new Rect();
        if (!view.getGlobalVisibleRect(seen)) {
            return "is off the screen";
        }
        String covered = null;
        for (int i = 0; i < 25; i++) { // the finger may touch any part of it that shows
            int x = seen.left + seen.width() * (2 * (i % 5) + 1) / 10, y = seen.top + seen.height() * (2 * (i / 5) + 1) / 10;
            covered = covering(view, above, screen, x, y);
            if (covered == null) {
                break;
            }
        }
        return covered == null ? null : "is covered by " + covered + " above it";
    }

    /** What covers the view's point x,y (pixels of its window): a window, or a view above it; null: nothing. */
    private static String covering(View view, List<View> above, View screen, int x, int y) {
        int[] at = origin(view.getRootView(), screen);
        for (View window : above) {
            int[] w = origin(window, screen);
            if (new Rect(w[0], w[1], w[0] + window.getWidth(), w[1] + window.getHeight()).contains(at[0] + x, at[1] + y)) {
                return "a window";
            }
        }
        View top = hit(view.getRootView(), x, y, view);
        return top == null || isWithin(top, view) || isWithin(view, top) ? null : top.getClass().getSimpleName();
    }

    /**
     * What a finger at x,y (the view's own pixels) lands on: the target, or the topmost view above it there that takes
     * touches or hides what lies below it (clickable, or with an opaque background), else null.
     */
    private static View hit(View view, float x, float y, View target) {
        if (view == target) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    View found = hit(child, cx, cy, target);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        boolean opaque = view.getBackground() != null && view.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE;
        return view.isClickable() || view.isLongClickable() || opaque ? view : null;
    }

    /**
     * The window that a finger put down at x,y (pixels of `shot`) goes to, as the device picks it: the top one that
     * holds the point, or a modal one above it (a dialog takes the touches beside it). Each window above it that
     * watches outside touches is told (a pop-up closes on it).
     */
    private static View windowAt(List<View> roots, int x, int y) {
        View screen = roots.get(roots.size() - 1);
        for (View root : roots) {
            int[] at = origin(root, screen);
            int flags = params(root).flags;
            if (modal(root) || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                    && new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight()).contains(x, y)) {
                return root;
            }
            if ((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                long now = SystemClock.uptimeMillis();
                MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, x - at[0], y - at[1], 0);
                root.dispatchTouchEvent(outside);
                outside.recycle();
            }
        }
        return screen;
    }

    /** Whether the window takes the touches beside it too: one that takes the focus, not marked otherwise (a dialog). */
    private static boolean modal(View root) {
        return (params(root).flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0;
    }

    /** Whether the view lies within the group (or is it). */
    private static boolean isWithin(View view, View group) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }

    /** The window that has the focus, where keys go: the top one that takes it (not a pop-up that doesn't). */
    private View focused() {
        List<View> roots = roots();
        for (View root : roots) {
            if ((params(root).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return root;
            }
        }
        return roots.get(0);
    }

    /** The windows on screen, the top one first: the top activity's and those above it, not those it covers. */
    private List<View> roots() {
        List<View> covered = new ArrayList<>();
        List<Object> coveredTokens = new ArrayList<>();
        for (Entry entry : stack) {
            if (entry != stack.peek()) {
                covered.add(entry.controller.get().getWindow().getDecorView());
                coveredTokens.add(entry.controller.get().getActivityToken());
            }
        }
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // a covered activity's windows hide with it: its dialogs (its token) and the pop-ups on its windows (theirs)
            Object token = root == null ? null : params(root).token;
            if (root != null && (covered.contains(root) || token != null && coveredTokens.contains(token))) {
                covered.add(root);
                coveredTokens.add(root.getWindowToken());
            }
            // a window added shows from its first drawing, once it is attached
            if (root != null && root.isShown() && root.isAttachedToWindow() && !covered.contains(root)) {
                // an activity's own window is below the windows attached to it (its dialogs), whenever it was added
                boolean base = !stack.isEmpty() && root == stack.peek().controller.get().getWindow().getDecorView();
                roots.add(base ? roots.size() : 0, root);
            }
        }
        return roots;
    }

    /**
     * Lets ms of the device's time pass: each pass moves the device's clock on by the real time that the pass took, its
     * settling and drawing included (less what they moved the clock themselves), ending at ms in all.
     */
    private void waitFor(long ms) throws InterruptedException {
        long start = System.nanoTime(), end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            Thread.sleep(Math.min(50, end - SystemClock.uptimeMillis()));
            long now = end - ms + Math.min(ms, (System.nanoTime() - start) / 1_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - SystemClock.uptimeMillis())));
            settle();
            List<View> roots = roots();
            if (!roots.isEmpty()) {
                // the device draws a frame as time passes, so fade-ins (Fresco's images) go on; its pixels are freed
                // at once (left to the collector, a start grew by a frame a pass, to gigabytes in a few minutes)
                draw(roots).recycle();
            }
        }
    }

    /** Runs the main looper and plays the device's part in activity and service starts and finishes. */
    private void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // the next frame
            noteToasts();
            boolean changed = false;
            Entry top = stack.peek();
            if (top != null) {
                lastActivity = top.controller.get();
            }
            for (Entry entry : stack) { // an activity's current focus is its window's, as on a phone (Robolectric's has none)
                shadowOf(entry.controller.get()).setCurrentFocus(entry.controller.get().getWindow().getCurrentFocus());
            }
            // Started activities are kept by the instrumentation, whichever activity asks for them.
            ShadowActivity.IntentForResult started = shadowOf(lastActivity).getNextStartedActivityForResult();
            if (started != null) {
                startActivity(top, started.intent, started.requestCode);
                continue;
            }
            if (top == null) {
                return;
            }
            if (answerPermissions(top.controller.get())) {
                changed = true;
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                changed = true;
            }
            if (stopServices()) {
                changed = true;
            }
            for (Entry entry : new ArrayList<>(stack)) {
                if (entry.controller.get().isFinishing()) {
                    finish(entry);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /** The user allows what the app asks for, as a tap on the system's permission dialog. */
    private boolean answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answeredPermissions.add(request)) {
            return false;
        }
        System.out.println("(the user allows " + String.join(", ", request.requestedPermissions) + ")");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private void startActivity(Entry caller, Intent intent, int requestCode) {
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission dialog: answerPermissions taps it
        }
        Class<? extends Activity> cls = classOf(intent, Activity.class);
        if (cls == null && galleryOrCamera(caller, intent, requestCode)) {
            return;
        }
        if (cls == null) {
            System.out.println("(the device has no activity for " + intent + ")");
            return;
        }
        Entry existing = null;
        for (Entry entry : stack) {
            existing = existing == null && entry.controller.get().getClass() == cls ? entry : existing;
        }
        if (existing != null && (launchMode(intent) == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            // The instance in the task comes to the front: those above it finish, it gets the intent.
            boolean covered = stack.peek() != existing;
            while (stack.peek() != existing) {
                Entry above = stack.pop();
                above.controller.get().finish();
                destroy(above);
            }
            if (covered) {
                existing.controller.restart(); // onRestart and onStart come first, as on the device
            } else {
                existing.controller.pause(); // on top, it is paused for the intent and resumed after it, as on the device
            }
            existing.controller.newIntent(copy(intent));
            existing.controller.resume();
            return;
        }
        if (caller != null) {
            caller.controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        }
        stack.push(new Entry(Robolectric.buildActivity(cls, copy(intent)).setup(), requestCode));
    }

    /** The intent as the device hands it to an activity: copied through a Parcel, so each activity has its own extras. */
    private static Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader()); // the app's classes
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The device's gallery and camera: a pick (ACTION_PICK, GET_CONTENT, also through a chooser) is answered with the
     * media store's newest photo, as the user picks it; an image capture writes a photo to the given output.
     */
    private boolean galleryOrCamera(Entry caller, Intent intent, int requestCode) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT); // the user chooses the app offered
        }
        String action = intent == null ? null : intent.getAction();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Intent result = new Intent();
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            Uri photos = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try (Cursor newest = resolver.query(photos, new String[] {"_id"}, null, null, "date_added desc")) {
                if (newest == null || !newest.moveToFirst()) {
                    return false;
                }
                result.setData(ContentUris.withAppendedId(photos, newest.getLong(0)));
            }
            System.out.println("(the gallery: the user picks " + result.getData() + ")");
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = resolver.openOutputStream(output)) {
                MediaStoreProvider.takePhoto(out);
            } catch (IOException e) {
                throw new IllegalStateException("the camera can't write " + output, e);
            }
            System.out.println("(the camera: the user takes a photo into " + output + ")");
        } else {
            return false;
        }
        if (caller != null) {
            caller.controller.pause().saveInstanceState(new android.os.Bundle()).stop();
            returnTo(caller, requestCode, Activity.RESULT_OK, result);
        }
        return true;
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** A start goes to the service's running instance, created on its first start, with the next start id. */
    private void startService(Intent intent) {
        Class<? extends Service> cls = classOf(intent, Service.class);
        if (cls != null) {
            ServiceController<? extends Service> running = services.get(cls);
            if (running == null) {
                running = Robolectric.buildService(cls, intent).create();
                services.put(cls, running);
            }
            lastStartIds.put(cls, ++startIds);
            running.withIntent(intent).startCommand(0, startIds);
        }
    }

    /**
     * Destroys each service that the app stopped, or that stopped itself (with stopSelf(id), only when id is its last
     * start's, as on a phone). True: the app stopped one, or one stopped.
     */
    private boolean stopServices() {
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        Class<?> stop = stopped == null ? null : classOf(stopped, Service.class);
        boolean any = stopped != null;
        for (java.util.Map.Entry<Class<?>, ServiceController<? extends Service>> running : new ArrayList<>(services.entrySet())) {
            ShadowService shadow = shadowOf(running.getValue().get());
            int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            if (running.getKey() == stop
                    || shadow.isStoppedBySelf() && (id == 0 || id == lastStartIds.get(running.getKey()))) {
                services.remove(running.getKey());
                running.getValue().destroy();
                any = true;
            }
        }
        return any;
    }

    private static <T> Class<? extends T> classOf(Intent intent, Class<T> type) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null; // no such class, or not of that kind (a service sent as an activity): nothing on the device takes it
        }
    }

    private void finish(Entry entry) {
        boolean wasTop = stack.peek() == entry;
        List<Entry> entries = new ArrayList<>(stack);
        Entry below = entries.indexOf(entry) + 1 < entries.size() ? entries.get(entries.indexOf(entry) + 1) : null;
        stack.remove(entry);
        Activity activity = entry.controller.get();
        destroy(entry);
        int resultCode = shadowOf(activity).getResultCode();
        Intent data = copy(shadowOf(activity).getResultIntent());
        if (below != null && !wasTop && entry.requestCode >= 0) {
            // finished under another activity: its caller gets the result when it comes to the front
            below.pendingResult = () -> shadowOf(below.controller.get())
                    .internalCallDispatchActivityResult(null, entry.requestCode, resultCode, data);
        }
        if (below != null && wasTop) {
            returnTo(below, entry.requestCode, resultCode, data);
        }
    }

    /** The activity is destroyed; the device closes the windows that it leaves open, as they belong to it. */
    private static void destroy(Entry entry) {
        Activity activity = entry.controller.get();
        android.os.IBinder window = activity.getWindow().getDecorView().getWindowToken();
        entry.controller.pause().stop().destroy();
        // its dialogs (given its token) and its pop-ups (given its window's)
        WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), activity.getClass().getName(), "Activity");
        if (window != null) {
            WindowManagerGlobal.getInstance().closeAll(window, activity.getClass().getName(), "Activity");
        }
    }

    /** The caller comes back to the front: onRestart and onStart; a result comes after them and before onResume. */
    private static void returnTo(Entry caller, int requestCode, int resultCode, Intent data) {
        caller.controller.restart();
        if (caller.pendingResult != null) {
            caller.pendingResult.run();
            caller.pendingResult = null;
        }
        if (requestCode >= 0) {
            shadowOf(caller.controller.get()).internalCallDispatchActivityResult(null, requestCode, resultCode, data);
        }
        caller.controller.resume();
    }

    /** The toasts the app showed since the last look, each with the text it showed (a toast may be shown again). */
    private void noteToasts() {
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) {
            String text = ReflectionHelpers.getField(shadowOf(shown.get(toastsSeen)), "text");
            View view = shown.get(toastsSeen).getView();
            toasts.add(text != null ? "\"" + text + "\"" : view != null ? view.getClass().getSimpleName() : "");
        }
    }

    private void printScreen() {
        Entry top = stack.peek();
        System.out.println("== " + (top == null ? "(none)" : top.controller.get().getClass().getName()));
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) {
                System.out.println("-- window");
            }
            print(roots.get(i), 0, roots.subList(0, i), roots.get(roots.size() - 1));
        }
        for (String toast : toasts) {
            System.out.println("-- toast " + toast);
        }
        toasts.clear();
        for (StatusBarNotification posted : shade().getActiveNotifications()) {
            System.out.println("-- notification " + titleAndText(posted.getNotification()));
        }
        System.out.flush();
    }

    private static NotificationManager shade() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** A notification as the shade lists it: its title and its text. */
    private static String titleAndText(Notification notification) {
        return "\"" + extra(notification, Notification.EXTRA_TITLE) + "\" \"" + extra(notification, Notification.EXTRA_TEXT) + "\"";
    }

    /** One of the texts that the shade shows (title or text), "" where the notification has none. */
    private static String extra(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? "" : value.toString();
    }

    /**
     * A tap on the notification up in the shade whose title or text is the target: its content intent is sent, as the
     * shade does (settle starts what it names), and it goes away if it is auto-cancel. False: no notification has it.
     */
    private static boolean tapNotification(String target) {
        for (StatusBarNotification posted : shade().getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (!target.equals(extra(notification, Notification.EXTRA_TITLE))
                    && !target.equals(extra(notification, Notification.EXTRA_TEXT))) {
                continue;
            }
            System.out.println("(the shade: the user taps the notification " + titleAndText(notification) + ")");
            try {
                if (notification.contentIntent != null) {
                    notification.contentIntent.send();
                }
            } catch (PendingIntent.CanceledException e) {
                System.out.println("(its intent was cancelled: nothing starts)");
            }
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                shade().cancel(posted.getTag(), posted.getId());
            }
            return true;
        }
        return false;
    }

    private static void print(View view, int depth, List<View> above, View screen) {
        if (!view.isShown() || hidden(view, above, screen) != null) { // only what shows on the screen
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText()).trim() : "";
        if (text.isEmpty() && view.getContentDescription() != null) {
            text = view.getContentDescription().toString();
        }
        if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
            text = ((EditText) view).getHint().toString(); // an empty field shows (and is found by) its hint
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("  ".repeat(Math.min(depth, 12)) + view.getClass().getSimpleName()
                    + (id.isEmpty() ? "" : " " + id) + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, above, screen);
            }
        }
    }

    /** The screen as a PNG. */
    private static void shot(List<View> roots, File file) throws Exception {
        Bitmap bitmap = draw(roots);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }

    /** The screen: each window drawn where it stands, the bottom one first. */
    private static Bitmap draw(List<View> roots) {
        View bottom = roots.get(roots.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bottom.getWidth()), Math.max(1, bottom.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (!roots.get(i).isAttachedToWindow()) {
                continue; // a window that the app removed while one below it drew
            }
            WindowManager.LayoutParams params = params(roots.get(i));
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0)); // a dialog dims what is behind it
            }
            int[] at = origin(roots.get(i), bottom);
            canvas.saveLayerAlpha(0, 0, bitmap.getWidth(), bitmap.getHeight(), (int) (params.alpha * 255));
            canvas.translate(at[0], at[1]);
            // the frame's time, which the device's window sets before it draws: view animations run by it
            ReflectionHelpers.setField(ReflectionHelpers.getField(roots.get(i), "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            roots.get(i).draw(canvas);
            canvas.restore();
        }
        canvas.setBitmap(null); // the canvas lets go of the pixels: a frame's recycle() frees them
        return bitmap;
    }

    private static WindowManager.LayoutParams params(View root) {
        return root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) root.getLayoutParams() : new WindowManager.LayoutParams();
    }

    /** Where a window stands on the screen: the device places a window above the bottom one by its gravity and offset. */
    private static int[] origin(View root, View screen) {
        int[] at = new int[2];
        if (root == screen) {
            root.getLocationOnScreen(at);
            return at;
        }
        WindowManager.LayoutParams params = params(root);
        Rect frame = new Rect();
        Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, screen.getWidth(), screen.getHeight()),
                params.x, params.y, frame);
        return new int[] {frame.left, frame.top};
    }
}
