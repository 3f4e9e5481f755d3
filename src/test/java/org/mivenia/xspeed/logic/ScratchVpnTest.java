package org.mivenia.xspeed.logic;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.IVpnManager;
import android.os.ParcelFileDescriptor;
import com.android.internal.net.VpnConfig;
import java.io.File;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class ScratchVpnTest {
    @Test
    public void explore() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        try {
            PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            System.out.println("XX pendingintent ok");
        } catch (Exception e) { System.out.println("XX pendingintent " + e); }
        CharonVpnService s = Robolectric.buildService(CharonVpnService.class).create().get();
        CharonVpnService.BuilderAdapter b = s.new BuilderAdapter("x");
        System.out.println("XX add " + b.addAddress("10.10.0.2", 32) + b.addRoute("0.0.0.0", 0) + b.setMtu(1280));
        System.out.println("XX establish default " + b.establish());
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, (IVpnManager) Proxy.newProxyInstance(IVpnManager.class.getClassLoader(), new Class<?>[]{IVpnManager.class}, (proxy, m, args) -> {
            System.out.println("XX call " + m.getName());
            if (m.getName().equals("establishVpn")) { VpnConfig c = (VpnConfig) args[0]; System.out.println("XX cfg mtu " + c.mtu + " allowed " + c.allowedApplications + " disallowed " + c.disallowedApplications); File t = File.createTempFile("tun", null); return new ParcelFileDescriptor(ParcelFileDescriptor.open(t, ParcelFileDescriptor.MODE_READ_WRITE)) {
                @Override public int detachFd() { try { java.io.FileDescriptor fdo = new java.io.RandomAccessFile(t, "rw").getFD(); java.lang.reflect.Field f = java.io.FileDescriptor.class.getDeclaredField("fd"); f.setAccessible(true); int fd = f.getInt(fdo); f.setInt(fdo, -1); return fd; } catch (Exception e) { throw new RuntimeException(e); } } }; }
            return null;
        }));
        b = s.new BuilderAdapter("x");
        System.out.println("XX add " + b.addAddress("10.10.0.2", 32) + b.addRoute("0.0.0.0", 0) + b.setMtu(1280));
        System.out.println("XX establish fake " + b.establish());
    }
}
