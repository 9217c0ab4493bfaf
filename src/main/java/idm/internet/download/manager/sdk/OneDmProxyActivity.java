/*
 * Launches a PendingIntent taken from its intent extras for a result, then reports the outcome to
 * a ResultReceiver, also from the extras, and finishes. onCreate starts the sender, unless a saved
 * launched flag shows it already did before the activity was recreated. onActivityResult packs the
 * returned code, plus optional permissions and folder extras, into a Bundle. onDestroy sends a
 * cancelled result if the activity finishes without having reported. Every report goes through
 * sendResult, which delivers at most once per instance.
 */
package idm.internet.download.manager.sdk;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

public final class OneDmProxyActivity extends Activity {
    public static final int resultNone = 0;
    public boolean launched;
    public boolean resultSent;

    /**
     * resultSent is set before the receiver lookup, so a call with no receiver extra still blocks
     * later calls. Outcome codes used here: 1 means a result bundle follows, 2 a missing sender or
     * runtime failure, 3 a failed send.
     */
    public final void sendResult(int resultCode, Bundle data) {
        if(this.resultSent) {
            return;
        }

        this.resultSent = true;
        ResultReceiver receiver = this.getIntent().getParcelableExtra("idm.internet.download.manager.sdk.proxy.RECEIVER");
        if(receiver == null) {
            return;
        }

        receiver.send(resultCode, data);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the code onCreate passes to startIntentSenderForResult, is handled.
        if(requestCode != 1) {
            return;
        }

        Bundle result = new Bundle();
        result.putInt("resultCode", resultCode);
        if(data != null) {
            try {
                if(data.hasExtra("idm.internet.download.manager.sdk.extra.PERMISSIONS")) {
                    result.putLong("permissions", data.getLongExtra("idm.internet.download.manager.sdk.extra.PERMISSIONS", 0));
                }

                String folder = data.getStringExtra("idm.internet.download.manager.sdk.extra.FOLDER");
                if(folder != null) {
                    result.putString("folder", folder);
                }
            }
            catch(RuntimeException e) {
                result.remove("permissions");
                result.remove("folder");
            }
        }

        this.sendResult(1, result);
        this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String senderExtra = "idm.internet.download.manager.sdk.proxy.SENDER";
        boolean wasLaunched = false;
        super.onCreate(savedInstanceState);
        // When the activity is recreated after the sender was started, it does not start it again
        // and just waits for onActivityResult.
        if(savedInstanceState != null && savedInstanceState.getBoolean("launched")) {
            wasLaunched = true;
        }

        this.launched = wasLaunched;
        if(wasLaunched) {
            return;
        }

        PendingIntent sender = this.getIntent().getParcelableExtra(senderExtra);
        if(sender == null) {
            this.sendResult(2, null);
            this.finish();
            return;
        }

        try {
            IntentSender intentSender = sender.getIntentSender();
            int sdk = Build.VERSION.SDK_INT;
            Bundle options;
            // Below API 34 no options bundle is passed.
            if(sdk < 34) {
                options = null;
            }
            else {
                // Background activity start mode for the pending intent, chosen by API level.
                ActivityOptions activityOptions = ActivityOptions.makeBasic();
                activityOptions.setPendingIntentBackgroundActivityStartMode(sdk >= 36 ? 4 : 1);
                options = activityOptions.toBundle();
            }
            this.startIntentSenderForResult(intentSender, 1, null, 0, 0, 0, options);
            // Set only after a successful start, so onSaveInstanceState records it and a recreated
            // instance skips the relaunch.
            this.launched = true;
        }
        catch(IntentSender.SendIntentException e) {
            this.sendResult(3, null);
            this.finish();
        }
        catch(RuntimeException e) {
            this.sendResult(2, null);
            this.finish();
        }
    }

    @Override
    public final void onDestroy() {
        // Covers back navigation or finish before any result arrives: the receiver still gets code
        // 1, with RESULT_CANCELED in the same bundle shape as a real result.
        if(this.isFinishing() && !this.resultSent) {
            Bundle result = new Bundle();
            result.putInt("resultCode", RESULT_CANCELED);
            this.sendResult(1, result);
        }

        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to decide whether to start the sender again.
        outState.putBoolean("launched", this.launched);
    }
}
