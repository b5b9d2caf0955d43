package com.lanvotro.switchiot4ch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app on Robolectric as a phone does. The phone does the host's
 * part (Phone), taps the launcher icon, then this prints what the card list shows and saves a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        Phone phone = new Phone("5e1f0c2a9b7d4e31");
        Activity screen = phone.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        for (int position = 0; position < 8; position++) {
            View card = phone.row(position);
            System.out.println("  card " + position + ": " + Phone.text(card, R.id.item_txt_title) + " - "
                    + Phone.text(card, R.id.item_txt_message));
        }
        ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recycler_view)).scrollToPosition(0);
        phone.idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
