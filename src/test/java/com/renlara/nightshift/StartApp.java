/*
 * Launches MainActivity under Robolectric with native graphics on a 360x640dp screen, prints every
 * visible view as class, resource name and text, and renders the window into a PNG. The view tree
 * is walked depth first, two spaces deeper per level, and the bitmap is drawn from the same decor
 * view after layout.
 */
package com.renlara.nightshift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android does at launch, prints the visible view tree and
 * writes target/screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() carries the activity through to visible, so the decor view is laid out; an
        // unmeasured view would give zero width and createBitmap would throw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws; try-with-resources
        // closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    private static void print(View view, String indent) {
        // Returning here skips the view's whole subtree, so children of a hidden group are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id report NO_ID (-1), so only positive ids are looked up as resource
        // names; a line reads like "TextView df \"23:00\"".
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
