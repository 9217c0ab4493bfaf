/*
 * Fetches font metadata through FontsContractCompat for the stored request and keeps the
 * EmojiCompat callback that a load reports to. lock guards that callback so cleanUp can clear it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;

/** Loads the emoji font that a font request names, and reports it to {@code loaderCallback}. */
public class FontLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public EmojiCompat.MetadataRepoLoaderCallback loaderCallback;

    public FontLoader(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    /** The first font the provider returns; throws when the fetch fails or finds none. */
    public FontsContractCompat.FontInfo fetchFont() throws PackageManager.NameNotFoundException {
        // The null argument is the cancellation signal, so this fetch cannot be cancelled.
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
        // Any status other than STATUS_OK becomes a RuntimeException whose message carries the
        // status code.
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        // A null or empty font array is treated as a failed fetch, so the caller never gets an
        // index error.
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        // Only the first font is used; the rest are ignored.
        return fonts[0];
    }

    /** Drops the callback once the load has been reported. */
    public void cleanUp() {
        // Cleared while holding lock, so threads that read the callback under the same lock see
        // the null.
        synchronized (lock) {
            loaderCallback = null;
        }
    }
}
