/*
 * Starts MainActivity with the contacts provider and a local update feed in place, for a person to
 * look at. It prints the text of every visible view and of each dialog still showing. It then
 * draws the window, with the last showing dialog dimmed and centred over it, into a PNG. main runs
 * the same test through JUnitCore for use outside the test runner.
 */
package com.simple.apps.backup.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.simple.apps.backup.contacts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app for a person: builds MainActivity under Robolectric, with the contacts stand-in
 * registered and the update feed served from this machine, prints every visible text and every
 * dialog on top, and saves a screenshot to target/screenshots/MainActivity.png.
 * Not matched by Surefire's default includes, so plain `mvn test` skips it. Run with:
 *   mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // Registered before the activity exists so its first contacts queries reach
        // ContactsProviderStub.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        // Serves UpdateFeedServer's default feed before the activity starts.
        UpdateFeedServer.start(UpdateFeedServer.feed());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during start-up, so dialogs they open are showing before anything
        // is printed.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + " px)");
        printTexts(decor, "  ");
        View dialogDecor = null;
        // Every showing dialog is printed, but dialogDecor ends as the last one, the only one
        // drawn into the screenshot.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("=== dialog on top (" + dialogDecor.getWidth() + "x" + dialogDecor.getHeight() + " px)");
            printTexts(dialogDecor, "  ");
        }
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        // The size comes from the qualifiers: 360dp wide at xhdpi (2×) gives 720 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogDecor != null) {
            // Alpha 0x99 is 153 of 255, about 60% black.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));   // dim behind the dialog
            canvas.save();
            // Centres the dialog: a 720 px window and a 640 px dialog give a 40 px left offset.
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
                    (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            // Undoes the translate so the canvas state is back to the window's.
            canvas.restore();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("=== screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View v, String indent) {
        // isShown is false when this view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out; indent never grows with depth, so the output is a flat
            // list.
            if (t != null && t.length() > 0) System.out.println(indent + v.getClass().getSimpleName() + ": " + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }

    /** Also runnable as a plain main class (exec profile in pom.xml). */
    public static void main(String[] args) {
        // Failure traces are printed, then the exit code is 0 only when every test passed.
        Result r = JUnitCore.runClasses(Launch.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
