/*
 * Launches the app against a ClipServer serving the stubs/clips folder and waits until the grid
 * has cells with every thumbnail loaded. It then draws the whole window into a bitmap and writes
 * it to target/screen.png. Native graphics mode and the fixed screen qualifiers produce real
 * pixels at a set size.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevio.fullscreeen.videostatus.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/* Starts the app on stubs/clips as a user does and saves the screen (README: mvn test -Dtest=StartApp) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The path is relative, so the test must run from the directory that holds stubs.
        AppTest.serve(new File("stubs/clips"));
        Activity activity = AppTest.launch();
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        AppTest.waitFor(() -> grid.getChildCount() > 0 && thumbnailsDone(grid));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }

    /**
     * An empty grid passes this check, which is why the caller also requires children.
     */
    static boolean thumbnailsDone(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.progressBar).getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }
}
