package hu.ixsavan.fruitsysordernew.fruitsysorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the app's host, the way a device runs it: it starts the manifest's launcher
 * activity, starts each activity the app starts (an intent to another app is only recorded),
 * finishes the ones the app finishes, hands results back to the activity that asked for them,
 * and lets the main looper and the clock run while background calls come back.
 */
public final class Device {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Intent intent;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Intent intent) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    /** Intents for other apps (scanner, card payment, Bluetooth), in order. */
    public final List<Intent> foreignIntents = new ArrayList<>();

    /** Starts the launcher activity, as the home screen does. */
    public static Device launch() {
        Device device = new Device();
        Intent launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("hu.ixsavan.fruitsysordernew.fruitsysorder");
        device.start(launcher, -1);
        return device;
    }

    public Activity top() {
        Entry entry = stack.peek();
        return entry == null ? null : entry.controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Entry under = stack.peek();
            if (under != null && !under.controller.get().isFinishing())
                under.controller.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.push(new Entry(controller, requestCode, intent));
            controller.setup();
            createSurfaces(controller.get().getWindow().getDecorView());
            if (under != null && !under.controller.get().isFinishing()) {
                destroySurfaces(under.controller.get().getWindow().getDecorView());
                under.controller.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A shown SurfaceView gets its surface, as on a screen: its holder's callbacks hear of it. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
                callback.surfaceCreated(holder);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A stopped activity's surfaces go away, as on a screen. */
    private static void destroySurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
                callback.surfaceDestroyed(holder);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                destroySurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Switches the device off: every activity is stopped and destroyed, every dialog closed. */
    public void close() {
        Dialog dialog;
        while ((dialog = dialog()) != null)
            dialog.dismiss();
        while (!stack.isEmpty()) {
            Entry entry = stack.pop();
            destroySurfaces(entry.controller.get().getWindow().getDecorView());
            entry.controller.pause().stop().destroy();
        }
    }

    /** One step: runs what is due now, then starts and finishes activities. Returns true on a change. */
    private boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(top()).getNextStartedActivity();
            Intent intent = next.intent;
            if (intent.getComponent() == null) {
                ComponentName component = intent.resolveActivity(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
                if (component == null || !component.getPackageName().equals("hu.ixsavan.fruitsysordernew.fruitsysorder")) {
                    foreignIntents.add(intent);
                    continue;
                }
                intent.setComponent(component);
            }
            start(intent, next.requestCode);
            changed = true;
        }
        for (Entry entry : new ArrayList<>(stack)) {
            if (entry.controller.get().isFinishing()) {
                finish(entry);
                changed = true;
            }
        }
        return changed;
    }

    private void finish(Entry entry) {
        boolean wasTop = entry == stack.peek();
        Activity activity = entry.controller.get();
        stack.remove(entry);
        destroySurfaces(activity.getWindow().getDecorView());
        entry.controller.pause().stop().destroy();
        Entry under = stack.peek();
        if (under == null || !wasTop)
            return;
        if (entry.requestCode >= 0)
            deliverResult(under.controller.get(), entry.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        if (!under.controller.get().isFinishing())
            under.controller.restart().resume().visible();
    }

    /** Hands a result to the activity that asked, as the system does. */
    public static void deliverResult(Activity to, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(to, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for the given time: looper, clock and background threads. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(10);
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** Runs until the condition holds; fails after the timeout. */
    public void until(BooleanSupplier condition, long timeoutMillis, String what) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what + "; screen now:\n" + screen());
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(10);
        }
        step();
    }

    /** Runs until the top activity is of the class, and returns it. */
    public <T extends Activity> T until(Class<T> cls, long timeoutMillis) {
        until(() -> cls.isInstance(top()), timeoutMillis, cls.getSimpleName());
        return cls.cast(top());
    }

    /** Runs until nothing starts or finishes for the quiet time. */
    public void settle(long quietMillis, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < end) {
            if (step())
                quietSince = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pause(10);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The dialog in front, if one is showing. */
    public static Dialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    /** The texts a person sees: the top activity's, then those of a showing dialog. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        Activity activity = top();
        if (activity != null)
            collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null)
            collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty())
                texts.add(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    public String screen() {
        Activity activity = top();
        return "== " + (activity == null ? "(no activity)" : activity.getClass().getSimpleName()) + " ==\n"
                + String.join("\n", visibleTexts());
    }

    /** Taps the first shown view with this text, in the dialog in front if one shows. */
    public void tap(String text) {
        View view = find(text);
        if (view == null)
            throw new AssertionError("Nothing to tap with text \"" + text + "\" on:\n" + screen());
        view.performClick();
        run(100);
    }

    public View find(String text) {
        Dialog dialog = dialog();
        if (dialog != null) {
            View inDialog = find(dialog.getWindow().getDecorView(), text);
            if (inDialog != null)
                return inDialog;
        }
        return top() == null ? null : find(top().getWindow().getDecorView(), text);
    }

    public static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
