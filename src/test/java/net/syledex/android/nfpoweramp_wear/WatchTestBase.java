package net.syledex.android.nfpoweramp_wear;

import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import phone.Phone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as it runs: a fresh commondata, the phone stand-in playing stubs/device/library.txt, and
 * DataLayerListenerService created as Google Play services would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WatchTestBase {
    Phone phone;
    commondata cdata;
    ServiceController<DataLayerListenerService> service;
    ActivityController<MainActivity> activity;

    @Before
    public void connectPhone() throws Exception {
        ReflectionHelpers.setStaticField(commondata.class, "instance", null);
        cdata = commondata.getInstance();
        phone = new Phone(new File("stubs/device/library.txt"));
        DataLayer.connect(phone);
        service = Robolectric.buildService(DataLayerListenerService.class).create();
    }

    @After
    public void disconnectPhone() {
        service.destroy();
        DataLayer.disconnect(phone);
    }

    MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        return activity.get();
    }

    /** Closes the app and opens it again, now that the watch knows what the phone plays. */
    MainActivity reopen() {
        activity.pause().stop().destroy();
        return launch();
    }

    /** Launches the app and waits for the Control page to show the phone's track. */
    Control_Page1 launchControl() throws Exception {
        final Control_Page1 control = launch().pageadapter.c_page1;
        await(() -> text(control.tview_title).equals("Morning Ferry"));
        return control;
    }

    /** Runs the main looper while the phone and the listener service work, until cond holds. */
    static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static <T extends Fragment> T fragment(FragmentManager fm, Class<T> kind) {
        for (Fragment f : fm.getFragments()) if (kind.isInstance(f)) return kind.cast(f);
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** Answers the recogniser that the app started with these results. */
    static Intent speak(MainActivity main, String... results) {
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(results))));
        return asked;
    }
}
