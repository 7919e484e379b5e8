package by.melvono.etalonline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: launches the app against the stand-in server, optionally searches for
 * -Dquery=..., prints the texts of the screen it shows and saves target/screen.png.
 * Its name keeps it out of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.getBaseUrl());
        launch();
        String query = System.getProperty("query");
        if (query != null) {
            search(query);
            // The screen is read only after the search ends, so it shows the results.
            waitFor(() -> !viewModel.searchInProgress.getValue());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getResources().getResourceEntryName(destination()));
        for (String text : texts(root)) System.out.println("  " + text);
        // The bitmap takes the root's laid-out size. Drawing gives real pixels only under the
        // NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
