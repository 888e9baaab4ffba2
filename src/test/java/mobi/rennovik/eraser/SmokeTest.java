package mobi.rennovik.eraser;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() {
        StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Call log", m.getSupportActionBar().getTitle().toString());
    }
}
