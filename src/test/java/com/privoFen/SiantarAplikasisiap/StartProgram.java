/*
 * Launches LoginActivity under Robolectric and waits for the onboarding text, then records the
 * screen. It then moves the slider to its last page, presses next, waits for the login button's
 * text and records again. Each record goes through show, which pauses about a second, prints the
 * texts gathered by onScreenText, and draws the window's decor view into a PNG. waitFor,
 * visibleText and the server setup come from AppTest.
 */
package com.privoFen.SiantarAplikasisiap;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README, "Start"): the stand-in server (started by AppTest), then the launcher
 * LoginActivity under Robolectric. Prints the texts that the screen shows and saves what Robolectric's
 * native graphics draw of it as target/start/*.png: the onboarding that the seed settings ask for, then
 * the login screen that its Start button opens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTest {

    @Test
    public void start() throws Exception {
        // visible() attaches the window, so the decor view gets a size and visible rectangles;
        // show and onScreenText both depend on those.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> visibleText(a).contains("Belanja di Siantar")));
        show(a, "onboarding");

        ViewPager pager = a.findViewById(R.id.slider_pager);
        // Jumps straight to the last slide, so the single btn_next click is the one expected to
        // leave the onboarding. With 3 slides, for example, getCount() - 1 selects item 2.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        a.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(() -> visibleText(a).contains(a.getString(R.string.auth_login_button))));
        show(a, "login");
    }

    private static void show(Activity a, String name) throws Exception {
        // A second for the images (Glide) to arrive and be drawn.
        long end = System.currentTimeMillis() + 1000;
        // The result is ignored: waitFor is used here only as a one-second pause, with a condition
        // that turns true once the deadline passes.
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("=== Screen: " + name + " ===");
        System.out.print(onScreenText(a.getWindow().getDecorView()));
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that has not been
        // laid out still yields a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so areas the views leave transparent come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/start");
        // mkdirs is relative to the working directory, and it does nothing harmful if target/start
        // already exists; its result is not checked.
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Saved " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ") ===");
    }

    /** The texts of the views that are on the screen (not those of pages beside it), in screen order. */
    private static String onScreenText(View v) {
        // A view that is INVISIBLE or GONE, or that has no part inside the window, drops its whole
        // subtree. This is how slides of the ViewPager lying beside the current page are left out.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return "";
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // A view's text wins over its hint. An empty field with the hint "Username", for
            // example, prints as "[Username]" so that empty inputs still show up in the listing.
            if (t.getText().length() > 0) b.append(t.getText()).append('\n');
            else if (t.getHint() != null && t.getHint().length() > 0) b.append('[').append(t.getHint()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child index order: a parent's own text is appended before the texts
            // of its children.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(onScreenText(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
