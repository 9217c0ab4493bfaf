/*
 * Settings screen that shows the client's availability, an order choice and a debug log. Its
 * controls are enabled only once the app is ready. requestAvailability creates an operation for
 * the target chosen by the preferred order, keeps its id and registers a listener on that target,
 * and onOperation shows the answer only while the id still matches. onStop cancels the request,
 * clears the log store's listener and raises both counters, so late work from an earlier start can
 * be told apart.
 */
package idm.internet.download.manager.sdk.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.LongValueListener;
import unnamed.OperationRecord;
import unnamed.OperationListener;
import unnamed.DispatchRunnable;
import unnamed.DownloadOperations;
import unnamed.ResumeTask;
import unnamed.SettingsClickListener;
import unnamed.InsetsUtils;
import unnamed.OneDmClient;
import unnamed.DebugLog;

public class SettingsActivity extends AppCompatActivity implements OperationListener {

    /**
     * This array and ORDER_VALUES run in parallel: the radio id at index i stands for the order
     * value at the same index.
     */
    public static final int[] ORDER_IDS = new int[]{
        R.id.order_default, R.id.order_plus_first, R.id.order_1dm_first,
        R.id.order_1dm_only, R.id.order_plus_only
    };
    public static final String[] ORDER_VALUES = new String[]{
        "default", "plus-first", "1dm-first", "1dm", "plus"
    };

    public DateFormat timeFormat;
    public RadioGroup orderGroup;
    public MaterialSwitch logSwitch;
    public View[] controls;
    /**
     * Raised by each availability request and by onStop.
     */
    public int asyncGeneration;
    /**
     * Id of the outstanding availability request, or 0 when none is outstanding.
     */
    public long pendingRequestId;
    public boolean visible;
    public int startCount;
    public DemoApp app;
    public TextView availabilityView;
    public TextView logView;

    @Override
    public final boolean onOperation(OperationRecord operation) {
        // Answers with any other id are consumed without effect.
        if (operation.id == pendingRequestId) {
            pendingRequestId = 0L;
            int state = (int) operation.code;
            TextView t = availabilityView;
            // The line shows the code both as described text and as the raw number.
            t.setText(
                getString(R.string.availability_line,
                    getString(R.string.availability_callback),
                    OneDmClient.describeCode(state),
                    Integer.valueOf(state)));
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        app = (DemoApp) getApplicationContext();
        timeFormat = android.text.format.DateFormat.getTimeFormat(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));
        availabilityView = findViewById(R.id.availability);
        logView = findViewById(R.id.log_lines);
        orderGroup = findViewById(R.id.order);
        logSwitch = findViewById(R.id.log_switch);
        findViewById(R.id.availability_ask).setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.availability_now).setOnClickListener(new SettingsClickListener(this, 2));
        findViewById(R.id.prompt).setOnClickListener(new SettingsClickListener(this, 3));
        findViewById(R.id.log_clear).setOnClickListener(new SettingsClickListener(this, 4));

        controls = new View[]{
            orderGroup, logSwitch,
            findViewById(R.id.availability_ask),
            findViewById(R.id.availability_now),
            findViewById(R.id.prompt),
        };
        // The controls start in the app's current ready state.
        setControlsEnabled(app.ready);
        app.runWhenReady(new DispatchRunnable(16, this));
        InsetsUtils.applyWindowInsets(findViewById(R.id.scroll));
    }

    @Override
    public final void onStart() {
        super.onStart();
        visible = true;
        //pairs with onStop(), which bumps the count so a late callback is recognised as stale
        int attach = ++startCount;
        app.runWhenReady(new ResumeTask(attach, 6, this));
    }

    @Override
    public final void onStop() {
        visible = false;
        startCount++;
        DemoApp app = this.app;
        // The log store stops reporting to this screen while it is hidden.
        app.store.listener = null;
        asyncGeneration++;
        app.downloadClient.cancel(pendingRequestId);
        pendingRequestId = 0L;
        super.onStop();
    }

    public final void requestAvailability() {
        DemoApp app = this.app;
        // No request is sent before the app is ready.
        if (!app.ready) {
            return;
        }
        asyncGeneration++;

        DownloadOperations client = app.downloadClient;
        // Any earlier request is cancelled, so onOperation matches only the new id.
        client.cancel(pendingRequestId);
        String label = getString(R.string.op_availability);
        OperationRecord operation = client.createOperation(label, app.resolveAppTarget(app.preferredOrder));
        pendingRequestId = operation.id;
        availabilityView.setText(R.string.availability_asking);
        client.attach(operation, this);
        OneDmClient source = operation.source;
        operation.viaCallback = true;
        source.registerListener(new LongValueListener(client, operation));
    }

    public final void refreshLog() {
        DebugLog store = app.store;
        if (!store.enabled) {
            logView.setText(R.string.log_off);
            return;
        }
        DateFormat format = timeFormat;
        //the log is a ring of 200 entries; newest first
        int count = Math.min(store.count, 200);
        List<String> lines = new ArrayList<>(count);
        Date date = new Date();
        for (int i = 1; i <= count; i++) {
            // Walks back from the newest entry. With a count of 205, i=1 gives 204 % 200 = 4, and
            // i=200 ends at 5.
            int index = (store.count - i) % 200;
            date.setTime(store.times[index]);
            lines.add(format.format(date) + "  " + store.messages[index]);
        }
        // Happens only when the store's count is 0.
        if (lines.isEmpty()) {
            logView.setText(R.string.log_empty);
            return;
        }
        StringBuilder all = new StringBuilder();
        for (String line : lines) {
            // Lines are joined with newlines, with no trailing newline.
            if (all.length() > 0) {
                all.append('\n');
            }
            all.append(line);
        }
        logView.setText(all);
    }

    public final void setControlsEnabled(boolean enabled) {
        for (View view : controls) {
            view.setEnabled(enabled);
        }
        // The radio buttons are set one by one, because disabling the group itself does not
        // disable its children.
        for (int i = 0; i < orderGroup.getChildCount(); i++) {
            orderGroup.getChildAt(i).setEnabled(enabled);
        }
    }
}
