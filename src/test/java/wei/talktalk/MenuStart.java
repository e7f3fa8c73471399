/*
 * Opens Menu, waits for the version check to settle, then walks the decor view of the screen and
 * of every dialog still showing, printing each visible non-empty text. It then forces a 480 by 800
 * layout and draws the screen into a bitmap. The bitmap is drawn for real only because the NATIVE
 * graphics mode is set on the class.
 */
package wei.talktalk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as its host does it: Menu created, here under Robolectric against the talk server
 * stand-in. Prints what the screen and its dialogs show and saves the screen as target/menu.png.
 * Run it with: mvn test -Dtest=MenuStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuStart extends AppTestBase {

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
     * its whole subtree. Button and EditText are TextViews, so their text prints as well.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Menu menu = open(Menu.class, null);
        MenuTest.versionChecked();
        System.out.println("Menu shows:");
        print(menu.getWindow().getDecorView());
        // The shown-dialogs list can hold dialogs that were already dismissed, so isShowing keeps
        // only those still on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("Dialog:");
                print(d.getWindow().getDecorView());
            }
        }
        View screen = menu.getWindow().getDecorView();
        // Measuring and laying out by hand gives the view a fixed size that matches the bitmap.
        // Without this, the view could be drawn with no size at all.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        // The path is relative to the working directory, and the target folder must already exist.
        // PNG is lossless, so the quality argument of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/menu.png");
    }
}
