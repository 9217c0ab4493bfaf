/*
 * Builds one scrolling demo screen and fills it with text. onCreate renders a fixed sample batch
 * line by line and fills the getter and size lines from constant arguments. It also adds one
 * inflated row per entry that fixtures() returns, titled with names from name(). A button calls
 * showRetryLines, which writes into the retryLines view, so onCreate must assign that field before
 * wiring the button or taking the restore path. onSaveInstanceState stores whether those lines are
 * visible under the key "retry", and onCreate reads that key back to show them again after the
 * activity is recreated.
 */
package idm.internet.download.manager.sdk.demo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavigationClickListener;
import unnamed.QueueSynchronizer;
import unnamed.Result;
import unnamed.FixtureBuilder;
import unnamed.CompatUtils;
import unnamed.FloatProperty;
import unnamed.InsetsUtils;
import unnamed.Fixture;
import unnamed.OneDmClient;

/**
 * Shows a sample batch with its retry targets, the getter values, the message sizes and the
 * catalogue of classification fixtures.
 */
public class LabActivity extends AppCompatActivity {

    /**
     * Same value as the outer code of the sample batch and of the notOwned fixture, which name()
     * titles CODE_OK.
     */
    public static final int CODE_OK = 0;

    /**
     * Assigned in onCreate before any call to showRetryLines, and read by onSaveInstanceState for
     * its visibility.
     */
    public TextView retryLines;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_lab);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(2, this));
        InsetsUtils.applyWindowInsets(findViewById(R.id.scroll));

        // A sample batch: the outer code, then every item code with its name where it has one.
        Result batch = new Result();
        batch.code = 0;
        // The arrays are cloned so that edits to this batch never change the shared sample arrays
        // held on QueueSynchronizer.
        batch.itemCodes = QueueSynchronizer.sampleBatchCodes.clone();
        batch.itemNames = QueueSynchronizer.sampleBatchNames.clone();
        batch.value = 39L;
        StringBuilder b = new StringBuilder(getString(R.string.lab_batch_outer, OneDmClient.describeCode(batch.code)));
        // itemNames must be at least as long as itemCodes, or the loop throws. Items are numbered
        // from 1, so index 0 prints as "1. ".
        for (int i = 0; i < batch.itemCodes.length; i++) {
            b.append('\n');
            b.append(i + 1).append(". ").append(OneDmClient.describeCode(batch.itemCodes[i]));
            String name = batch.itemNames[i];
            // An empty name leaves out the " · " separator entirely instead of leaving it
            // dangling.
            if (!name.isEmpty()) b.append(" · ").append(name);
        }
        // The last line adds the summary of the batch result as a whole, after the per-item lines.
        b.append('\n').append(CompatUtils.describeResult(batch));
        ((TextView) findViewById(R.id.batch_lines)).setText(b.toString());

        retryLines = findViewById(R.id.batch_retry_lines);
        // The lambda captures the same batch, so each click recomputes the targets and overwrites
        // the previous text.
        findViewById(R.id.batch_retry).setOnClickListener(v -> showRetryLines(batch));
        // saved is null on a first launch, and getBoolean returns false when the key is absent, so
        // the lines only reappear when they were visible before recreation.
        if (saved != null && saved.getBoolean("retry")) showRetryLines(batch);

        ((TextView) findViewById(R.id.getter_granted)).setText(getString(R.string.lab_getter_granted,
                CompatUtils.describeScopes(4294967335L)));
        ((TextView) findViewById(R.id.getter_handshake)).setText(getString(
                R.string.lab_getter_handshake, 1, 16,
                Result.fromCode(0).version));

        ((TextView) findViewById(R.id.size_lines)).setText(getString(R.string.lab_sizes,
                100, 60,
                112, 10, 208,
                272));

        // One row per fixture: its rendering, its verdict and the action it suggests.
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup host = findViewById(R.id.fixtures);
        for (Fixture fixture : fixtures()) {
            // The row is inflated with attachToRoot false and added at the end of the loop, so
            // rows appear in list order.
            View row = inflater.inflate(R.layout.item_fixture, host, false);
            ((TextView) row.findViewById(R.id.fixture_title)).setText(fixture.title);
            TextView lines = row.findViewById(R.id.fixture_lines);
            Result result = fixture.result;
            // The positive flag picks describeSubmitResult over describeResult. The second line
            // checks isSuccess first, so a successful result never gets a recoverable or
            // not-recoverable line.
            StringBuilder text = new StringBuilder(fixture.positive ? CompatUtils.describeSubmitResult(result)
                    : CompatUtils.describeResult(result)).append('\n').append(getString(result.isSuccess() ? R.string.lab_success
                    : result.isRecoverable() ? R.string.recoverable_yes : R.string.recoverable_no));
            int hint = CompatUtils.categoryOf(result);
            // Hint 6 gets a fixed wait line, hint 1 adds nothing, and every other hint is offered
            // by the label FloatProperty.labelFor maps it to.
            if (hint == 6) {
                text.append('\n').append(getString(R.string.lab_wait));
            } else if (hint != 1) {
                text.append('\n').append(getString(R.string.lab_offer, getString(FloatProperty.labelFor(hint))));
            }
            lines.setText(text.toString());
            host.addView(row);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Records whether the retry lines are visible so that onCreate can redraw them after
        // recreation.
        out.putBoolean("retry", retryLines.getVisibility() == View.VISIBLE);
    }

    /**
     * Spells out which items of a batch the retry targets, and says when none do.
     */
    public final void showRetryLines(Result batch) {
        TextView view = retryLines;
        int[] codes = batch.itemCodes;
        // Sized for the case where every item qualifies. count tracks how many slots are filled,
        // and the array is trimmed to that length afterwards.
        int[] found = new int[codes.length];
        int count = 0;
        for (int i = 0; i < codes.length; i++) {
            int code = codes[i];
            // Cancelled, disconnected, bind timeout and not connected are retried along with the recoverable codes.
            if (code == 118 || code == 203 || code == 202 || code == 100 || Result.fromCode(code).isRecoverable()) {
                found[count++] = i;
            }
        }
        int[] targets = new int[count];
        System.arraycopy(found, 0, targets, 0, count);
        // An empty batch or one with no qualifying items shows the none message rather than an
        // empty list.
        if (targets.length == 0) {
            view.setText(getString(R.string.lab_retry_none));
        } else {
            StringBuilder b = new StringBuilder();
            for (int index : targets) {
                if (b.length() > 0) b.append(", ");
                // Indexes print 1-based to match the numbering in the batch lines. If items 1 and
                // 3 qualify, targets is {1, 3} and the text lists "2, 4".
                b.append(index + 1);
            }
            view.setText(getString(R.string.lab_retry_text, b));
        }
        // Visibility is set last, after the text, and is what onSaveInstanceState later checks.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * One fixture per listed code, plus an OK result for an id that already exists and an unknown code.
     */
    List<Fixture> fixtures() {
        // Capacity 30 covers the 28 listed codes plus the two extra fixtures added after the loop.
        List<Fixture> out = new ArrayList<>(30);
        // Reads only the first 28 entries of fixtureCodes, so that array must hold at least that
        // many.
        for (int i = 0; i < 28; i++) {
            int code = QueueSynchronizer.fixtureCodes[i];
            String name = name(code);
            FixtureBuilder builder = new FixtureBuilder();
            Result draft = new Result();
            builder.result = draft;
            draft.code = code;
            // Only the codes matched here get extra fields on the draft before build; every other
            // code carries just its code.
            switch (code) {
                case 1:
                    draft.existingId = "lab-1";
                    break;
                case 2:
                    draft.existingId = "lab-2";
                    break;
                case 101:
                    draft.missingScopes = 34L;
                    break;
                case 107:
                    draft.folder = "/storage/emulated/0/Download/Lab";
                    break;
                case 112:
                    draft.busyReason = 2;
                    draft.retryAfterMillis = 2000L;
                    break;
                case 113:
                    draft.retryAfterMillis = 30000L;
                    break;
                default:
                    break;
            }
            Result built = builder.build();
            // Only codes 1 and 2 are flagged here, so only they go through describeSubmitResult; every
            // other listed code is rendered with describeResult.
            boolean row = code == 1 || code == 2;
            // The title comes from name(code), so a listed code missing from name() would show as
            // "Code " plus its number.
            out.add(new Fixture(built, name, row));
        }

        // An OK result for an id that already exists.
        Result notOwned = new Result();
        notOwned.code = 0;
        notOwned.existingId = "lab-3";
        // Marked positive, so this row is rendered through describeSubmitResult like codes 1 and
        // 2.
        out.add(new Fixture(notOwned, "CODE_OK (an add of an id 1DM already has)", true));

        // A code that none of the names above covers.
        Result future = Result.fromCode(9_999);
        out.add(new Fixture(future, "Unknown (9999)", false));
        return out;
    }

    /**
     * Maps each listed code to its constant name. Any other value falls back to "Code " plus the
     * number, so 300 gives "Code 300".
     */
    String name(int code) {
        switch (code) {
            case 0: return "CODE_OK";
            case 1: return "CODE_ACCEPTED";
            case 2: return "CODE_SAVED_NOT_STARTED";
            case 3: return "CODE_STREAMED";
            case 100: return "ERROR_NOT_CONNECTED";
            case 101: return "ERROR_PERMISSION_DENIED";
            case 102: return "ERROR_PERMISSION_BLOCKED";
            case 103: return "ERROR_NOT_FOUND";
            case 104: return "ERROR_INVALID_ARGUMENT";
            case 105: return "ERROR_INVALID_STATE";
            case 106: return "ERROR_ALREADY_EXISTS";
            case 107: return "ERROR_FOLDER_ACCESS_REQUIRED";
            case 108: return "ERROR_INVALID_FOLDER";
            case 109: return "ERROR_FILE_NOT_FOUND";
            case 110: return "ERROR_FILE_ACCESS_DENIED";
            case 111: return "ERROR_ACCESS_DISABLED";
            case 112: return "ERROR_BUSY";
            case 113: return "ERROR_RATE_LIMITED";
            case 114: return "ERROR_UNSUPPORTED";
            case 115: return "ERROR_START_REFUSED";
            case 116: return "ERROR_INTERNAL";
            case 117: return "ERROR_TOO_LARGE";
            case 118: return "ERROR_CANCELLED";
            case 200: return "ERROR_NOT_INSTALLED";
            case 201: return "ERROR_UPDATE_REQUIRED";
            case 202: return "ERROR_BIND_TIMEOUT";
            case 203: return "ERROR_DISCONNECTED";
            case 204: return "ERROR_SDK_UPDATE_REQUIRED";
            default: return "Code " + code;
        }
    }
}
