/*
 * Tests how OneDmClient.create checks the ordered list of host package names, caches clients and
 * lets them share one scheduler. It also tests the static helpers for keys, flags, code text and
 * request copies. ONE and PLUS are the two host package names the other tests reuse.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Create with an order, one shared scheduler, and the static helpers. */
@RunWith(RobolectricTestRunner.class)
public class OneDmClientTest {
    static final String ONE = "idm.internet.download.manager";
    static final String PLUS = "idm.internet.download.manager.plus";

    @Before
    public void freshScheduler() {
        // Without this, the client cache and the sdk compared below would carry over from an
        // earlier test.
        OneDmScheduler.instance = null;
    }

    @Test
    public void createAcceptsOnlyOrdersOfTheTwoHosts() {
        Context app = RuntimeEnvironment.getApplication();
        // A package that is not a host, a repeated host, or a list of three each give null.
        assertNull(OneDmClient.create(app, "com.example"));
        assertNull(OneDmClient.create(app, PLUS, PLUS));
        assertNull(OneDmClient.create(app, ONE, PLUS, ONE));
        OneDmClient both = OneDmClient.create(app, PLUS, ONE);
        // The same order twice returns the cached client. A different list gives a different
        // client on the same sdk.
        assertSame(both, OneDmClient.create(app, PLUS, ONE));
        OneDmClient one = OneDmClient.create(app, ONE);
        assertNotSame(both, one);
        assertSame(both.sdk, one.sdk);
    }

    @Test
    public void helpers() {
        // normalizeKey upper-cases letters and keeps digits, '-' and '_'; a space or an empty key
        // gives null.
        assertEquals("AB-1_Z", OneDmClient.normalizeKey("ab-1_Z"));
        assertNull(OneDmClient.normalizeKey("a b"));
        assertNull(OneDmClient.normalizeKey(""));
        assertTrue(OneDmClient.hasFlags(6L, 2L));
        // An empty flag set never counts as present, even though 6 & 0 == 0.
        assertFalse(OneDmClient.hasFlags(6L, 0L));
        assertEquals("Permission not granted", OneDmClient.describeCode(101));
        assertEquals("Unknown code 999", OneDmClient.describeCode(999));

        DownloadRequest source = new DownloadRequest(" http://h/f ");
        source.name = " f.bin ";
        source.addHeader("Cookie", "a=1");
        // The copy trims url and name, keeps the one header and, since the source had no id, gets
        // a non-empty upper-case id.
        DownloadRequest copy = OneDmClient.copyRequest(source, false);
        assertEquals("http://h/f", copy.url);
        assertEquals("f.bin", copy.name);
        assertEquals(1, copy.headerNames.size());
        assertEquals(copy.id.toUpperCase(), copy.id);
        assertFalse(copy.id.isEmpty());
        // With the flag true the copy's url is "".
        assertEquals("", OneDmClient.copyRequest(source, true).url);
    }
}
