/*
 * A Robolectric shadow for VpnService.Builder that swaps three Builder methods for versions that
 * work on the JDK.
 */
package org.mivenia.xspeed.logic;

import android.net.VpnService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric runs VpnService.Builder on the JDK, whose InetAddress has no Android
 * parseNumericAddress: the String forms parse the numeric address with the JDK and go on to the
 * Builder's own InetAddress forms. The allowed/disallowed app check asks the platform's package
 * service, which Robolectric does not run; that service answers a name without refusing it.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * The real Builder behind this shadow. Calling its InetAddress overloads runs the Builder's
     * own code and returns it for chaining.
     */
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder.addAddress(parse(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder.addRoute(parse(address), prefixLength);
    }

    @Implementation
    protected void verifyApp(String packageName) {
    }

    private static InetAddress parse(String address) {
        try {
            // A numeric literal is parsed without a lookup. Any failure surfaces as an
            // IllegalArgumentException.
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
