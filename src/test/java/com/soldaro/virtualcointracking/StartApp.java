package com.soldaro.virtualcointracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: surefire leaves it out unless named). It opens the app in Robolectric as
 * a user does, against the local stub server: the manifest's launcher activity, the first run
 * through the splash's start button to the main screen; it prints the texts on screen and saves a
 * screenshot to target/start-main.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AgainstStubServer {
    @BeforeClass
    public static void printServer() {
        System.out.println("Stub server at " + server.url());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = open(launch);
        idle(Duration.ofMillis(1500));
        print(splash);

        System.out.println("Tapping " + ((TextView) splash.findViewById(R.id.btn_start_apoo)).getText());
        splash.findViewById(R.id.btn_start_apoo).performClick();
        Activity main = open(shadowOf(splash).getNextStartedActivity());
        // Waits until the screen stops changing (the first list comes from the stub server), 10 s at most.
        List<String> before = null;
        List<String> now = texts(main.getWindow().getDecorView());
        for (int i = 0; i < 20 && !now.equals(before); i++) {
            idle(Duration.ofMillis(500));
            before = now;
            now = texts(main.getWindow().getDecorView());
        }
        print(main);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        System.out.println("Ended on the main screen: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opening " + activity.getSimpleName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper for the given time, letting network answers arrive meanwhile. */
    private static void idle(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(Activity activity) {
        System.out.println("--- " + activity.getClass().getSimpleName() + " shows:");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
