package unnamed;

import android.view.View;

import idm.internet.download.manager.sdk.demo.R;
import idm.internet.download.manager.sdk.demo.SettingsActivity;

/**
 * Click listener for the settings screen; {@code action} selects what a click does.
 */
public final class SettingsClickListener implements View.OnClickListener {
public final SettingsActivity activity;
public final int action;

public SettingsClickListener(SettingsActivity activity, int action) {
this.activity = activity;
this.action = action;
}

@Override
public void onClick(View __) {
final int action = this.action;
final SettingsActivity activity = this.activity;
// Actions 0 to 3 are handled explicitly. Any other value clears the log.
switch (action) {
          case 0:
              activity.finish();
              break;

case 1:
activity.reload();
break;

case 2:
// Does nothing until the app is ready. The previous request id is refreshed and then reset to 0.
if (activity.app.ready) {
activity.app.downloadViewHost.refresh(activity.pendingRequestId);
activity.pendingRequestId = 0L;
// Each check gets a new id from the incremented counter.
int requestId = ++activity.requestCounter;
final var target = activity.app.getTarget(activity.app.selectedTarget);
activity.availabilityText.setText(R.string.availability_asking);
activity.app.executor.execute(new AvailabilityCheck(activity, target, requestId));
}
break;

case 3:
activity.app.getTarget(activity.app.selectedTarget).open(activity);
break;

default:
// Clears the stored log lines and refreshes the attached screen.
final var store = activity.app.store;
store.count = 0;
// Clears a fixed 200 slots, so store.lines must hold at least that many.
for (int i = 0; i < 200; i++) {
store.lines[i] = null;
}
final SettingsActivity logActivity = store.activity;
if (logActivity != null) {
logActivity.refreshLog();
}
break;
}
}
}
