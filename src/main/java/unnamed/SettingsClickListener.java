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
public void onClick(View view) {
final SettingsActivity activity = this.activity;
// Actions 0 to 3 are handled explicitly. Any other value clears the log.
switch (action) {
          case 0:
              activity.finish();
              break;

case 1:
activity.requestAvailability();
break;

case 2:
// Does nothing until the app is ready. The previous request is cancelled and its id reset to 0.
if (activity.app.ready) {
activity.app.downloadClient.cancel(activity.pendingRequestId);
activity.pendingRequestId = 0L;
// Each check gets a new id from the incremented counter.
int requestId = ++activity.asyncGeneration;
final var target = activity.app.resolveAppTarget(activity.app.preferredOrder);
activity.availabilityView.setText(R.string.availability_asking);
activity.app.workerExecutor.execute(new AvailabilityCheck(activity, target, requestId));
}
break;

case 3:
activity.app.resolveAppTarget(activity.app.preferredOrder).bindActivity(activity);
break;

default:
// Clears the stored log lines and refreshes the attached screen.
final var store = activity.app.store;
store.count = 0;
// Clears a fixed 200 slots, so store.messages must hold at least that many.
for (int i = 0; i < 200; i++) {
store.messages[i] = null;
}
final SettingsActivity logActivity = store.listener;
if (logActivity != null) {
logActivity.refreshLog();
}
break;
}
}
}
