/*
 * Demo screen where the user picks permission flags with check boxes and a switch, then runs a
 * "check" or a "request" operation. The activity keeps one pending check and one pending request
 * by operation id, each with the mask it asked for. onOperation matches incoming OperationRecords
 * against those ids and renders the outcome in a result card. Pending ids, masks and the visible
 * card are saved across recreation, and ids are restored only if the client token is unchanged.
 * onStart queues a ResumeTask through DemoApp.runWhenReady. onStop detaches listeners and releases
 * the pending check when finishing.
 */
package idm.internet.download.manager.sdk.demo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.materialswitch.MaterialSwitch;

import unnamed.AccessClickListener;
import unnamed.CompatUtils;
import unnamed.DownloadOperations;
import unnamed.InsetsUtils;
import unnamed.OneDmClient;
import unnamed.OperationListener;
import unnamed.OperationRecord;
import unnamed.ResumeTask;
import unnamed.Result;

public class AccessActivity extends AppCompatActivity implements OperationListener {
    /**
     * Index-aligned with permissionFlags and permissionCheckBoxes: position i in each refers to
     * the same permission.
     */
    public static final int[] permissionCheckBoxIds = {
            R.id.perm_read, R.id.perm_add, R.id.perm_control,
            R.id.perm_files, R.id.perm_delete_files, R.id.perm_overwrite,
            R.id.perm_sign_ins
    };
    // Permission flag of each check box, in the order of permissionCheckBoxIds.
    public static final long[] permissionFlags = {1L, 2L, 4L, 32L, 8L, 16L, 64L};
    // The check box flags plus the all-permissions flag, in the order results are listed.
    public static final long[] describedPermissionFlags = {1L, 2L, 4L, 32L, 8L, 16L, 64L, 4294967296L};

    public boolean started;
    public DemoApp app;
    /**
     * Zero means nothing pending; updateButtons and onOperation both rely on that.
     */
    public long pendingCheckId;
    public long pendingRequestId;
    // Permission mask of the operation currently pending per kind, so its outcome can be rendered
    // as a "what was asked" checklist without reading the activity's live (mutable) checkboxes.
    public long askedCheckMask;
    public long askedRequestMask;
    /**
     * Incremented on every start and stop, so each ResumeTask carries the value current when it
     * was queued.
     */
    public int generation;
    public final MaterialCheckBox[] permissionCheckBoxes = new MaterialCheckBox[permissionCheckBoxIds.length];
    public MaterialSwitch allPermissionsSwitch;
    public TextView asksView;
    public View resultCard;
    public TextView resultTitleView;
    public TextView resultLinesView;
    public MaterialButton resultActionButton;
    public View checkButton;
    public View requestButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        app = (DemoApp) getApplicationContext();

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        for (int i = 0; i < permissionCheckBoxIds.length; ++i) {
            permissionCheckBoxes[i] = findViewById(permissionCheckBoxIds[i]);
            // Re-render the "this call will ask for …" summary whenever the selection changes.
            permissionCheckBoxes[i].setOnCheckedChangeListener((button, isChecked) -> updateAskText());
        }
        allPermissionsSwitch = findViewById(R.id.perm_all);
        allPermissionsSwitch.setOnCheckedChangeListener((button, isChecked) -> updateAskText());

        asksView = findViewById(R.id.asks);
        resultCard = findViewById(R.id.result_card);
        resultTitleView = findViewById(R.id.result_title);
        resultLinesView = findViewById(R.id.result_lines);
        resultActionButton = findViewById(R.id.result_action);
        // The integer tells AccessClickListener which control it serves: result action, check,
        // request, or open 1DM.
        resultActionButton.setOnClickListener(new AccessClickListener(this, 1));

        checkButton = findViewById(R.id.check);
        requestButton = findViewById(R.id.request);
        checkButton.setOnClickListener(new AccessClickListener(this, 2));
        requestButton.setOnClickListener(new AccessClickListener(this, 3));
        findViewById(R.id.open_1dm).setOnClickListener(new AccessClickListener(this, 4));
        InsetsUtils.applyWindowInsets(findViewById(R.id.scroll));

        if (savedInstanceState != null) {
            // Keep the pending operation ids only if the client token is unchanged.
            boolean sameSession = app.downloadClient.token.equals(savedInstanceState.getString("token"));
            long savedCheckId = savedInstanceState.getLong("check", 0);
            long savedRequestId = savedInstanceState.getLong("request", 0);
            pendingCheckId = sameSession ? savedCheckId : 0;
            pendingRequestId = sameSession ? savedRequestId : 0;
            // Masks are restored even when the session changed; they are only read when a record
            // with a matching id arrives.
            askedCheckMask = savedInstanceState.getLong("askedCheck", 0);
            askedRequestMask = savedInstanceState.getLong("askedRequest", 0);
            // The saved card is redrawn first, so a lost-operation notice below replaces it, since
            // showResult reuses the same card.
            if (savedInstanceState.getBoolean("result", false)) {
                showResult(savedInstanceState.getString("resultTitle", ""),
                        savedInstanceState.getString("resultLines", ""),
                        savedInstanceState.getBoolean("resultOpen", false));
            }
            // Tell the user a pending operation was lost with the old client token.
            if (!sameSession && savedRequestId != 0) {
                // A lost request takes precedence; when both were pending only this message is
                // shown.
                showResult(getString(R.string.access_lost), "", false);
            } else if (!sameSession && savedCheckId != 0) {
                showResult(getString(R.string.check_lost), "", false);
            }
        }

        // Both run after any restore so text and buttons reflect restored ids and current
        // readiness.
        updateAskText();

        updateButtons();
    }

    public final void updateAskText() {
        // Example: only files (32) checked gives mask 32; read (1) is absent, so covered = 0x5f &
        // 32 = 0, missingParent = 32, and an extra line names files as lacking its prerequisite.
        long mask = collectRequestedPermissions();
        // Drop requested bits whose prerequisite is not requested: files needs read,
        // overwrite and sign-ins need add, delete files needs control.
        long covered = 0x10000007fL & mask;
        // 0x5f differs from 0x7f only in bit 32, so files is dropped without read.
        if ((mask & 1L) == 0) {
            covered = 0x10000005fL & mask;
        }
        if ((covered & 2L) == 0) {
            // Clears overwrite (16) and sign-ins (64).
            covered &= ~0x50L;
        }
        if ((covered & 4L) == 0) {
            covered &= ~8L;
        }
        // Requested bits that were dropped above, i.e. those whose prerequisite is missing.
        long missingParent = ~covered & mask;
        StringBuilder text = new StringBuilder(getString(R.string.asks_for, CompatUtils.describeScopes(mask)));
        if (missingParent != 0) {
            text.append('\n').append(getString(R.string.asks_parent, CompatUtils.describeScopes(missingParent)));
        }
        // Delete files, overwrite, sign-ins and all permissions are called out as dangerous.
        if ((mask & 0x100000058L) != 0) {
            text.append('\n').append(getString(R.string.asks_dangerous));
        }
        asksView.setText(text);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("check", pendingCheckId);
        outState.putLong("request", pendingRequestId);
        outState.putLong("askedCheck", askedCheckMask);
        outState.putLong("askedRequest", askedRequestMask);
        // Card visibility, text and action-button state are saved so onCreate can redraw them
        // through showResult.
        outState.putBoolean("result", resultCard.getVisibility() == View.VISIBLE);
        outState.putString("resultTitle", resultTitleView.getText().toString());
        outState.putString("resultLines", resultLinesView.getText().toString());
        outState.putBoolean("resultOpen", resultActionButton.getVisibility() == View.VISIBLE);
        // Compared with the live token on restore to decide whether saved ids are still valid.
        outState.putString("token", app.downloadClient.token);
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        ++generation;
        app.runWhenReady(new ResumeTask(generation, 0, this));
    }

    @Override
    public final void onStop() {
        started = false;
        ++generation;
        DownloadOperations downloadClient = app.downloadClient;
        downloadClient.removeListener(pendingCheckId, this);
        downloadClient.removeListener(pendingRequestId, this);
        // Release the pending check when the activity is finishing.
        if (isFinishing()) {
            downloadClient.release(pendingCheckId);
        }
        super.onStop();
    }

    @Override
    public final boolean onOperation(OperationRecord record) {
        // A record matching neither id changes nothing, yet the method still returns true.
        if (record.id == pendingCheckId) {
            pendingCheckId = 0;
            updateButtons();
            // For a check, record.code is the granted mask; zero adds an extra explanatory line.
            String lines = describePermissions(askedCheckMask, record.code);
            if (record.code == 0) {
                lines += "\n" + getString(R.string.check_zero);
            }
            showResult(getString(R.string.check_title), lines, false);
        } else if (record.id == pendingRequestId) {
            pendingRequestId = 0;
            updateButtons();
            Result result = record.result;
            if (result.isSuccess()) {
                // On success, result.value is the granted mask, rendered against what was asked.
                String lines = describePermissions(askedRequestMask, result.value);
                showResult(getString(R.string.request_title), lines, false);
            } else {
                // These two result codes offer the button that opens 1DM.
                boolean openOneDm = result.code == 102
                        || result.code == 111;
                // Failure text is the result's description plus whether it is recoverable.
                String lines = CompatUtils.describeResult(result)
                        + "\n" + getString(result.isRecoverable() ? R.string.recoverable_yes : R.string.recoverable_no);
                showResult(OneDmClient.describeCode(result.code), lines, openOneDm);
            }
        }
        return true;
    }

    public final void showResult(String title, String lines, boolean openOneDm) {
        resultCard.setVisibility(View.VISIBLE);
        resultTitleView.setText(title);
        resultLinesView.setText(lines);
        // An empty body hides the lines view, as with the lost-operation notices, which show only
        // a title.
        resultLinesView.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
        resultActionButton.setVisibility(openOneDm ? View.VISIBLE : View.GONE);
    }

    // One line per requested permission, saying whether it was granted.
    public final String describePermissions(long requested, long granted) {
        // Example: requested 1|8 with granted 1 gives two lines, read marked granted and delete
        // files not granted, as OneDmClient.hasFlags judges each flag.
        StringBuilder text = new StringBuilder();
        // Lines follow describedPermissionFlags order, all-permissions last; requested bits
        // outside that list never appear.
        for (long permission : describedPermissionFlags) {
            if ((requested & permission) == 0) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            boolean isGranted = OneDmClient.hasFlags(granted, permission);
            text.append(getString(isGranted ? R.string.granted_line : R.string.not_granted_line,
                    CompatUtils.describeScopes(permission)));
        }
        return text.toString();
    }

    /**
     * Example: read and add checked with the switch on gives 1|2|0x100000000 = 0x100000003.
     */
    public final long collectRequestedPermissions() {
        long permissions = 0;
        for (int i = 0; i < permissionCheckBoxes.length; ++i) {
            if (permissionCheckBoxes[i].isChecked()) {
                permissions |= permissionFlags[i];
            }
        }
        if (allPermissionsSwitch.isChecked()) {
            permissions |= 0x100000000L;
        }
        return permissions;
    }

    public final void updateButtons() {
        boolean ready = app.ready;
        // Each button is enabled only when the app is ready and no operation of its own kind is
        // pending.
        checkButton.setEnabled(ready && pendingCheckId == 0);
        requestButton.setEnabled(ready && pendingRequestId == 0);
    }
}
