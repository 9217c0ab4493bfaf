// A stand-in for the host app, for running and testing the demo under Robolectric: its grant and
// folder-access screen, which the client starts through the PendingIntent of a 101 or 107 answer.
package idm.internet.download.manager.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Asks the user to allow the permissions in MASK, or access to FOLDER, for the app CLIENT.
 * Allow finishes with RESULT_OK and the extra the client reads (PERMISSIONS: the app's granted
 * mask, or FOLDER); Deny finishes with RESULT_CANCELED.
 */
public final class HostScreen extends Activity {
    static final String HOST = "host";
    static final String CLIENT = "client";
    static final String MASK = "mask";
    static final String FOLDER = "folder";
    public Button allow;
    public Button deny;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StandInHost host;
        synchronized (StandInHost.installed) {
            host = StandInHost.installed.get(intent.getStringExtra(HOST));
        }
        String client = intent.getStringExtra(CLIENT);
        long mask = intent.getLongExtra(MASK, 0L);
        String folder = intent.getStringExtra(FOLDER);
        TextView question = new TextView(this);
        question.setText(folder != null ? "Allow " + client + " to save in " + folder + "?"
                : "Allow " + client + " the permissions 0x" + Long.toHexString(mask) + "?");
        allow = new Button(this);
        allow.setText("Allow");
        allow.setOnClickListener(v -> {
            setResult(RESULT_OK, host.approve(client, mask, folder));
            finish();
        });
        deny = new Button(this);
        deny.setText("Deny");
        deny.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(question);
        layout.addView(allow);
        layout.addView(deny);
        setContentView(layout);
    }

    /**
     * Plays Android and the user for a test: opens the next started activity not yet taken from
     * caller's shadow (the client's proxy), then the host screen the proxy started through the
     * host's PendingIntent, taps Allow or Deny there and hands the screen's result back to the
     * proxy. Returns the finished screen.
     */
    public static HostScreen answer(Activity caller, boolean approve) {
        Intent proxyIntent = shadowOf(caller).getNextStartedActivity();
        if (proxyIntent == null) throw new AssertionError("no host screen was started");
        Activity proxy;
        try {
            proxy = Robolectric.buildActivity(Class.forName(proxyIntent.getComponent().getClassName()).asSubclass(Activity.class), proxyIntent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The proxy started the PendingIntent for a result; Robolectric recorded its intent.
        HostScreen screen = Robolectric.buildActivity(HostScreen.class, shadowOf(proxy).getNextStartedActivity()).setup().get();
        (approve ? screen.allow : screen.deny).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(proxy).getLastIntentSenderRequest();
        shadowOf(proxy).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }
}
