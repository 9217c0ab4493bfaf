/*
 * Opens the host app's store listing, preferring a package that is already installed.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import idm.internet.download.manager.sdk.demo.DemoApp;

/** Store actions for the host app. */
public final class AppActions {
    /** Opens the store page of the order's first installed package (to update it), else of its first package. */
    public static void open(Activity activity, String order) {
        String[] packages = ((DemoApp) activity.getApplication()).resolveAppTarget(order).packageNames;
        String packageName = packages[0];
        // Walking from last to first lets the earliest installed package win. With {a, b}, only b
        // installed gives b, and both installed gives a.
        for (int i = packages.length - 1; i >= 0; i--) {
            try {
                // Throws NameNotFoundException when the package is not installed.
                activity.getPackageManager().getPackageInfo(packages[i], 0);
                packageName = packages[i];
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed: the order's first package stays the one to install.
            }
        }
        try {
            // The market scheme is handled by an installed store app.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
