// The start command's host (see README: stubs/): Robolectric stands in for the watch's Android
// system, and this class for what the system and Google Play services do to start the app. It
// creates DataLayerListenerService, connects the phone stand-in with a library file, launches
// MainActivity, runs the main looper until the Control page shows the playing track, prints what
// the page and the tab strip show, writes a PNG of the screen into target/, and ends. It asserts
// nothing and is no test: JUnit only carries it into Robolectric's sandbox.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.PagerTitleStrip;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayer;

import net.syledex.android.nfpoweramp_wear.DataLayerListenerService;
import net.syledex.android.nfpoweramp_wear.MainActivity;
import net.syledex.android.nfpoweramp_wear.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import phone.Phone;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h240dp-round-watch-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    /** args: the phone's library file. */
    public static void main(String[] args) {
        System.setProperty("library", args[0]);
        Result result = new JUnitCore().run(WatchStart.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Phone phone = new Phone(new File(System.getProperty("library")));
        DataLayer.connect(phone);
        Robolectric.buildService(DataLayerListenerService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView title = activity.findViewById(R.id.item_title);
        for (int i = 0; i < 1000 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Control page:");
        for (int id : new int[] {R.id.item_status, R.id.item_title, R.id.item_artist, R.id.item_album, R.id.item_eq}) {
            TextView view = activity.findViewById(id);
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": " + view.getText());
        }
        ViewGroup pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(pager.getChildAt(i) instanceof PagerTitleStrip)) continue;
            ViewGroup strip = (ViewGroup) pager.getChildAt(i);
            StringBuilder tabs = new StringBuilder();
            for (int j = 0; j < strip.getChildCount(); j++)
                tabs.append(" [").append(((TextView) strip.getChildAt(j)).getText()).append("]");
            System.out.println("Tab strip:" + tabs);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/watch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getPath());
        DataLayer.disconnect(phone);
    }
}
