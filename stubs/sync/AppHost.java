// The stand-in host: it starts the app in Robolectric, against the sync server stand-in
// (SyncServerStub) on loopback, and draws its first screen into target/first-screen.png.
// Run: mvn -B test -Dtest=AppHost (its name keeps it out of the plain test run).
package sync;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.elnelor.common.BaseDB;
import com.elnelor.common.LocalDatabase;
import com.elnelor.dialog.GlobalCache;
import com.elnelor.dialog.MainActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h568dp-xhdpi") // 640 x 1136 px, the design grid's width
public class AppHost {
    @Test
    public void firstScreen() throws Exception {
        SyncServerStub server = new SyncServerStub();
        try {
            Application app = RuntimeEnvironment.getApplication();
            BaseDB.dataPath = app.getFilesDir().getAbsolutePath() + "/";
            LocalDatabase db = new LocalDatabase(app);
            db.setString("DDNS1", "127.0.0.1:" + server.httpPort());
            db.setString("FileServer", "127.0.0.1");
            db.setInt("FilePort", server.filePort());

            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            if (GlobalCache.syncClient != null) GlobalCache.syncClient.stopped = true;
            server.stop();
        }
    }
}
