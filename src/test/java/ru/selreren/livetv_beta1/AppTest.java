/*
 * Shared test harness. The static block brings up the stub HTTP and TLS servers once per JVM, and
 * the helpers drive the real activities on Robolectric's main looper. idleUntil moves the looper
 * and the wall clock forward together until a condition holds, because replies arrive from other
 * threads. startGrid passes the launcher's started intent to openGrid, which registers MyService
 * before building the grid. startPlayer gives the player screen a surface, and ready waits for its
 * format. Player screens are destroyed after each test.
 */
package ru.selreren.livetv_beta1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.selreren.livetv_beta1.player.Player;
import stubserver.StubServer;

import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does the host's part: starts the stub server, runs the launcher and the screens it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so that GridTest can stop and restart the TLS server to simulate a missing server.
     */
    static HttpsServer tls;

    static {
        try {
            // A BindException means the ports are already held, taken as a running stub server,
            // and tls then stays null.
            StubServer.start(80);
            tls = StubServer.startTls(443, StubServer.TLS_KEY);
        } catch (BindException alreadyRunning) {
            // started by another test class or by hand
        } catch (IOException | GeneralSecurityException e) {
            // Any other failure aborts class loading, so every test in the class fails.
            throw new IllegalStateException(e);
        }
    }

    static void idleUntil(BooleanSupplier done) {
        // Ten-second wall-clock limit, so a condition that never holds fails with "timed out"
        // instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // the clock moves too: Picasso's dispatcher batches its results after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // A real sleep lets threads such as HTTP replies post their results before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the step that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Set by the latest openGrid, so tests can inspect the ad period and step counters.
     */
    MyService service;

    /** Runs the launcher, then the grid it starts, and MyService as the system would for the grid. */
    GridChannel startGrid() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // The launcher's request completes asynchronously, so this waits with peek, which leaves
        // the intent in place for getNextStartedActivity.
        idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return openGrid(shadowOf(launcher).getNextStartedActivity());
    }

    GridChannel openGrid(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is set up and registered for bindService before the grid is built, so a bind
        // during the grid's setup receives this instance's binder.
        service = Robolectric.setupService(MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        GridChannel grid = Robolectric.buildActivity(GridChannel.class, intent).setup().get();
        // Delivers the service intent the grid started, as the system would. Until then periodTime
        // is 0, so isShowAd reports true.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        return grid;
    }

    /** Taps the grid's item at that position and returns the intent it starts. */
    static Intent tap(GridChannel grid, int position) {
        RecyclerView list = grid.findViewById(R.id.table_channel);
        // Positions count the ad rows too, unlike the index_channel extra; scrolling gets the
        // holder laid out.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Null when the tap started nothing, as in the no-connection case in GridTest.
        return shadowOf(grid).getNextStartedActivity();
    }

    private final List<ActivityController<VerboseChannel>> players = new ArrayList<>();

    @After
    public void destroyPlayers() {
        // Destroys every player screen started in the test, so its lifecycle has ended before the
        // next test starts.
        for (ActivityController<VerboseChannel> player : players) player.destroy();
    }

    /** Starts the player screen and hands its TextureView a surface, as the window would. */
    VerboseChannel startPlayer(Intent intent) {
        ActivityController<VerboseChannel> controller = Robolectric.buildActivity(VerboseChannel.class, intent).setup();
        players.add(controller);
        VerboseChannel player = controller.get();
        TextureView view = player.findViewById(R.id.texture_view);
        // A 1x1 size is enough here, since only the surface becoming available matters.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // Calling the listener directly triggers the screen's handling of a new surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1, 1);
        return player;
    }

    /** Waits until the screen's current player has read its playlist and is READY. */
    static Player ready(VerboseChannel screen) {
        // Reads the private player field reflectively on each check, because a channel switch
        // replaces it; a non-null format means the HLS source has read its playlist.
        idleUntil(() -> field(screen, "player") != null && ((Player) field(screen, "player")).getFormat() != null);
        return field(screen, "player");
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Idles so that tasks posted by the click run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses, so the
            // field must be declared on that exact class.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
