/*
 * Launches the grid against the stub server, waits for the first row's logo, prints every row's
 * channel name, with [ad] for rows lacking a name view, and draws the window's decor view into a
 * PNG. NATIVE graphics mode makes Robolectric render real pixels for the image.
 */
package ru.selreren.livetv_beta1;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start: runs the app from its launcher against the stub server, prints the channel
 * names on the grid it reaches and saves the screen as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {
    @Test
    public void start() throws IOException {
        GridChannel grid = startGrid();
        RecyclerView list = grid.findViewById(R.id.table_channel);
        // Checking the first logo's drawable waits for image loading, not only for rows to be
        // bound.
        idleUntil(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.channel_image)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the logos' fade-in
        StringBuilder names = new StringBuilder("Grid:");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_channel);
            names.append(name == null ? " [ad]" : " " + name.getText());
        }
        System.out.println(names);
        View screen = grid.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality of 100
        // is ignored.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }
}
