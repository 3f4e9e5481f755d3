/*
 * Two fixed sets of Android package names that other code checks by membership. A HashSet gives
 * constant-time contains and keeps no order.
 */
package app.util2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Matching is by exact package name, so another edition of an app is covered only if its own name
 * is listed. Both sets are public and mutable, so any change affects the whole process.
 */
public class PackageLists {
    /**
     * Torrent clients: never routed through the VPN.
     */
    public static final Set<String> torrentPackages = new HashSet<String>(Arrays.asList(
            "com.utorrent.client",
            "com.utorrent.client.pro",
            "com.bittorrent.client",
            "com.bittorrent.client.pro",
            "com.delphicoder.flud",
            "com.delphicoder.flud.paid",
            "hu.tagsoft.ttorrent.lite",
            "hu.tagsoft.ttorrent.pro",
            "org.proninyaroslav.libretorrent",
            "com.vuze.torrent.downloader",
            "com.xunlei.downloadprovider"));

    /**
     * Apps that are blocked without the VPN; the smart-route screen lists them apart.
     */
    public static final Set<String> restrictedPackages = new HashSet<String>(Arrays.asList(
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.youtube",
            "com.google.android.gm",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.instagram.android",
            "com.twitter.android",
            "com.whatsapp",
            "org.telegram.messenger",
            "jp.naver.line.android",
            "com.supercell.clashofclans",
            "com.supercell.clashroyale",
            "com.tencent.ig"));
}
