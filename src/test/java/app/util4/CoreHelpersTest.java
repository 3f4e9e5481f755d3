/*
 * Tests static helpers in CommonUtils and the flag lookup in DrawableCache by calling them
 * directly with fixed inputs. The date test switches the default locale to US around a shared
 * check and restores it in finally, so later tests see the original locale.
 */
package app.util4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.util2.DrawableCache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    @Test
    public void rc4RoundTrip() throws Exception {
        byte[] plain = "用户 user-1".getBytes("UTF-8");
        byte[] key = "key".getBytes("UTF-8");
        // rc4Crypt is applied twice with the same key to get the plaintext back, so the test
        // relies on it being its own inverse. The input mixes multi-byte UTF-8 text with ASCII.
        byte[] cipher = CommonUtils.rc4Crypt(plain, key);
        assertFalse(java.util.Arrays.equals(plain, cipher));
        assertArrayEquals(plain, CommonUtils.rc4Crypt(cipher, key));
        // encryptBytes and decryptBytes take no key, so they must agree on one internally for this
        // round trip to hold.
        assertArrayEquals(plain, CommonUtils.decryptBytes(CommonUtils.encryptBytes(plain)));
    }

    @Test
    public void md5HexIsUpperCaseHex() {
        // Expected digests are 32 uppercase hex characters, so lowercase output would fail these
        // comparisons.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CommonUtils.md5Hex("abc"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", CommonUtils.md5Hex(""));
    }

    @Test
    public void blankChecks() {
        // null, empty and whitespace-only strings all count as blank. A string with a letter among
        // spaces does not.
        for (String blank : new String[] {null, "", " \t"}) {
            assertTrue(CommonUtils.isBlank(blank));
            assertTrue(CommonUtils.isEmptyOrBlank(blank));
            assertFalse(CommonUtils.isNotBlank(blank));
        }
        assertFalse(CommonUtils.isBlank(" a "));
        assertTrue(CommonUtils.isNotBlank(" a "));
    }

    @Test
    public void formatDateShowsTheYearOnlyForOtherYears() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            checkFormatDate();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Package-private and static so other tests can reuse it. The caller must set the default
     * locale first.
     */
    static void checkFormatDate() {
        Calendar other = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        other.clear();
        other.set(2001, Calendar.MARCH, 15);
        // A moment in 2001 is never in the current year, so its formatted text must carry the
        // year.
        assertTrue(CommonUtils.formatDate(other.getTimeInMillis()).contains("2001"));

        long now = System.currentTimeMillis();
        String thisYear = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR));
        // The year is computed in UTC, while formatDate gets only the raw millis. The check passes
        // only when formatDate leaves the year out for the current moment.
        assertFalse(CommonUtils.formatDate(now).contains(thisYear));

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        // The two-argument overload must produce exactly what the given SimpleDateFormat produces
        // for the same instant.
        assertEquals(formatter.format(new java.util.Date(now)), CommonUtils.formatDate(now, formatter));
    }

    @Test
    public void unknownCountryGetsTheDefaultFlag() {
        // Unknown codes and null both resolve to the same cached "default" instance, checked by
        // identity. A known code such as "us" gets a different instance.
        assertSame(DrawableCache.flags.get("default"), DrawableCache.getDrawable("zz"));
        assertSame(DrawableCache.flags.get("default"), DrawableCache.getDrawable(null));
        assertNotSame(DrawableCache.flags.get("default"), DrawableCache.getDrawable("us"));
    }
}
