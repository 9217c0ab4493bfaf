/*
 * Runs a bottom sheet that collects a single link, a link list or a torrent file plus download
 * options, sends them through the app's download client and shows the outcome with retry and fix
 * actions. Each request is created on the client, attached with this sheet as listener and run on
 * the app's worker executor, and every result comes back through onOperation, which matches the
 * operation id against the four stored ids and the submission's id, updates state and then calls
 * updateUi. A torrent submission goes through startTorrentCheck first, and a successful check
 * result in onOperation leads on to submitAdd. The current submission is mirrored into
 * app.pendingSession by setSubmission. onSaveInstanceState and onCreate carry all of this across
 * recreation, reusing live operation ids only when the client token is unchanged.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import idm.internet.download.manager.sdk.demo.DemoApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AddTaskFragment extends BottomSheetDialogFragment implements OperationListener {
  /**
   * Bundle keys shared by onSaveInstanceState and onCreate; changing one stops older saved state
   * from being read back.
   */
  private static final String KEY_TOKEN = "token";
  private static final String KEY_COPY = "copy";
  private static final String KEY_CHECK = "check";
  private static final String KEY_FOLDER = "folderOperation";
  private static final String KEY_GUIDE = "guideOperation";
  private static final String KEY_STAGED = "staged";
  private static final String KEY_SUBMISSION = "submission";
  private static final String KEY_STATUS = "status";
  private static final String KEY_GUIDANCE = "guidance";
  private static final String KEY_GUIDANCE_FOLDER = "guidanceFolder";
  private static final String KEY_GUIDANCE_FOR = "guidanceFor";
  private static final String KEY_GUIDANCE_EFFECTIVE = "guidanceEffective";
  private static final String KEY_GUIDANCE_MASK = "guidanceMask";
  private static final String KEY_GUIDANCE_NOTE = "guidanceNote";
  private static final String KEY_FOLDER_FOR = "folderFor";
  private static final String KEY_FOLDER_EFFECTIVE = "folderEffective";

  /**
   * Submission states: checking and adding count as in progress for isSubmitting, while answered
   * and interrupted are the two states in which updateUi shows the retry button.
   */
  private static final int STATE_CHECKING = 1;
  private static final int STATE_ADDING = 2;
  private static final int STATE_ANSWERED = 3;
  private static final int STATE_INTERRUPTED = 4;

  /**
   * Set in onStart and cleared in onStop; volatile, so the write is visible to threads other than
   * the main thread that read it.
   */
  public volatile boolean active;
  public ActivityResultLauncher<String[]> resultLauncher;
  public MaterialButtonToggleGroup kindToggle;
  public EditText linkInput;
  public EditText audioInput;
  public EditText linksInput;
  public EditText nameInput;
  public EditText folderInput;
  public EditText subfolderInput;
  public EditText connectionsInput;
  public EditText headersInput;
  public MaterialSwitch startPausedSwitch;
  public MaterialSwitch wifiOnlySwitch;
  public MaterialSwitch overwriteSwitch;
  public MaterialSwitch secureSwitch;
  public MaterialSwitch guidedSwitch;
  public TextView statusView;
  public TextView torrentNameView;
  public MaterialButton submitButton;
  public MaterialButton retryButton;
  public MaterialButton fixButton;
  public View folderCheckView;
  public View folderPickView;
  public DemoApp app;
  public SubmissionState submission;
  public File torrentFile;
  public String status;
  /**
   * Ids of in-flight operations, 0 when none; each branch of onOperation zeroes its id first, so a
   * result is handled once and the buttons that updateUi gates on these ids become enabled again.
   */
  public long copyOperation;
  public long checkOperation;
  public long folderOperation;
  public long guideOperation;
  /**
   * Guidance fields are written together by applyTorrentGuidance and cleared together by
   * resetGuidance; guidanceFor holds the batch they belong to and guidanceMask the scopes still
   * missing.
   */
  public long guidanceMask;
  public String guidanceFor;
  public boolean guidanceEffective;
  public String guidanceNote;
  public String folderFor;
  public boolean folderEffective;
  public boolean hasTorrent;
  public boolean started;
  /**
   * Generation counter, raised in both onStart and onStop.
   */
  public int startCount;
  /**
   * Starts at 1, the same value resetGuidance restores; updateUi treats 1 and 6 as no fix to
   * offer.
   */
  public int guidance = 1;
  public String guidanceFolder = "";

  /** Result codes after which the same items may be sent again. */
  public static boolean isRetryable(int code) {
    // True for the five codes tested here and for 200 to 203, which reach the break; for example
    // 202 breaks out of the switch and returns true, while 150 hits default and returns false.
    if (code != 101 && code != 107 && code != 118 && code != 112 && code != 113) {
      switch (code) {
        case 200:
        case 201:
        case 202:
        case 203:
          break;
        default:
          return false;
      }
    }
    return true;
  }

  /** Splits text into trimmed, non-empty lines. */
  public static ArrayList splitLines(String text) {
    // Raw list; a line made only of spaces is dropped, and trim also strips the carriage return
    // left by CRLF text, so "a\r\n \nb" gives ["a", "b"].
    ArrayList lines = new ArrayList<>();
    String[] parts = TextUtils.split(text, "\n");
    for (String part : parts) {
      String line = part.trim();
      if (!line.isEmpty()) {
        lines.add(line);
      }
    }
    return lines;
  }

  /**
   * Never returns null: a missing Editable yields an empty string, so callers can test isEmpty
   * directly.
   */
  public static String textOf(EditText input) {
    if (input.getText() != null) {
      return input.getText().toString().trim();
    }
    return "";
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Binds every view before any listener can fire; updateUi returns early until submitButton is
    // set here.
    View root = inflater.inflate(idm.internet.download.manager.sdk.demo.R.layout.sheet_add, container, false);
    kindToggle = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.kind);
    linkInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.link);
    audioInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.audio);
    linksInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.links);
    nameInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.name);
    folderInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.folder);
    subfolderInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.subfolder);
    connectionsInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.connections);
    headersInput = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.headers);
    startPausedSwitch = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.start_paused);
    wifiOnlySwitch = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.wifi_only);
    overwriteSwitch = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.overwrite);
    secureSwitch = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.secure);
    guidedSwitch = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.guided);
    statusView = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.status);
    torrentNameView = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.torrent_name);
    submitButton = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.submit);
    retryButton = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.retry);
    fixButton = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.fix);
    folderCheckView = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.folder_check);
    folderPickView = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.folder_pick);
    View link = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.link_layout);
    View audio = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.audio_layout);
    View links = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.links_layout);
    View torrent = root.findViewById(idm.internet.download.manager.sdk.demo.R.id.torrent_row);
    MaterialButtonToggleGroup toggle = kindToggle;
    // Receives the four kind-specific sections so the toggle selection can show or hide them.
    KindChangeListener kindListener = new KindChangeListener(this, link, audio, links, torrent);
    toggle.addOnButtonCheckedListener(kindListener);
    // Every click listener gets this sheet and a distinct index, 0 to 5, one per clickable view.
    root.findViewById(idm.internet.download.manager.sdk.demo.R.id.torrent_pick).setOnClickListener(new SheetClickListener(this, 0));
    folderCheckView.setOnClickListener(new SheetClickListener(this, 1));
    folderPickView.setOnClickListener(new SheetClickListener(this, 2));
    submitButton.setOnClickListener(new SheetClickListener(this, 3));
    retryButton.setOnClickListener(new SheetClickListener(this, 4));
    fixButton.setOnClickListener(new SheetClickListener(this, 5));
    // After recreation onCreate may already have restored torrentFile from the saved path, so its
    // name is shown again here.
    File staged = torrentFile;
    if (staged != null) {
      torrentNameView.setText(staged.getName());
    }
    // First full paint of buttons and status, now that the views exist.
    updateUi();
    return root;
  }

  @Override
  public final void onStart() {
    super.onStart();
    started = true;
    active = true;
    // Each start takes a new generation number from the counter.
    int generation = ++startCount;
    // Deferred through the app until it is ready, handing over the generation taken here.
    app.runWhenReady(new ResumeTask(generation, 1, this));
  }

  @Override
  public final void onStop() {
    started = false;
    active = false;
    // Bumping the count here means a generation handed out in onStart() no longer matches
    // startCount after a stop.
    startCount++;
    // All four ids are detached even when some are 0, and only this sheet's registrations are
    // removed; the operations themselves stay with the client.
    DownloadOperations client = app.downloadClient;
    client.removeListener(copyOperation, this);
    client.removeListener(checkOperation, this);
    client.removeListener(folderOperation, this);
    client.removeListener(guideOperation, this);
    SubmissionState submission = this.submission;
    if (submission != null) {
      // Observers are removed, but nothing is taken from the client here; pending work is released
      // only in onDestroy().
      client.removeListener(submission.operation, this);
    }
    super.onStop();
  }

  @Override
  public final void onDestroy() {
    OperationRecord pending = null;
    Activity activity = getActivity();
    // Release pending work only when the sheet goes away for good.
    if (isRemoving() || activity == null || activity.isFinishing() && !activity.isChangingConfigurations()) {
      DownloadOperations client = app.downloadClient;
      // A released copy record may carry the staged copy as its File payload, which is deleted on
      // the worker.
      OperationRecord copy = client.release(copyOperation);
      if (copy != null) {
        Object staged = copy.payload;
        if (staged instanceof File) {
          deleteFileAsync((File) staged);
        }
      }
      client.release(checkOperation);
      client.release(guideOperation);
      // A folder request is released only once done; one still running is left with the client.
      OperationRecord folder = client.peek(folderOperation);
      if (folder != null && folder.done) {
        client.release(folderOperation);
      }
      // deleteFileAsync ignores null, so no check is needed before it.
      deleteFileAsync(torrentFile);
      torrentFile = null;
      // Cleared so a later sheet restored under the same client token does not pick this
      // submission up.
      app.pendingSession = null;
      SubmissionState submission = this.submission;
      if (submission != null && submission.torrent != null) {
        // Only an add in progress is looked up; if its record still exists and is not cancelled it
        // is marked abandoned and the torrent file is left to it, otherwise the file is deleted
        // now.
        if (submission.state == STATE_ADDING) {
          pending = client.peek(submission.operation);
        }
        if (pending != null && !pending.cancelled) {
          pending.abandoned = true;
        } else {
          deleteFileAsync(new File(this.submission.torrent));
        }
      }
    }
    super.onDestroy();
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The token lets onCreate tell whether the same client instance is still alive, which decides
    // whether saved operation ids mean anything.
    outState.putString(KEY_TOKEN, app.downloadClient.token);
    SubmissionState submission = this.submission;
    Bundle saved;
    if (submission != null) {
      saved = new Bundle();
      // These keys must match the ones read back in onCreate().
      saved.putInt("state", submission.state);
      saved.putLong("operation", submission.operation);
      saved.putBoolean("sent", submission.sent);
      saved.putInt("kind", submission.kind);
      saved.putString("order", submission.order);
      saved.putBoolean("guided", submission.guided);
      saved.putString("batch", submission.batch);
      saved.putString("text", submission.text);
      saved.putString("audio", submission.audio);
      TorrentRequestOptions options = submission.options;
      Bundle savedOptions = new Bundle();
      savedOptions.putString("name", options.name);
      savedOptions.putString("folder", options.folder);
      savedOptions.putString("subfolder", options.subfolder);
      savedOptions.putInt("connections", options.connections);
      savedOptions.putString("headers", options.headers);
      savedOptions.putBoolean("startPaused", options.startPaused);
      savedOptions.putBoolean("wifiOnly", options.wifiOnly);
      savedOptions.putBoolean("overwrite", options.overwrite);
      savedOptions.putBoolean("secure", options.secure);
      saved.putBundle("options", savedOptions);
      saved.putString("torrent", submission.torrent);
      saved.putString("answer", submission.answer);
      // positions may be null; putIntArray stores the null and getIntArray returns it unchanged.
      saved.putIntArray("positions", submission.positions);
    } else {
      saved = null;
    }
    outState.putBundle(KEY_SUBMISSION, saved);
    File staged = torrentFile;
    outState.putString(KEY_STAGED, staged != null ? staged.getPath() : null);
    // Operation ids are always saved, but onCreate reads them back only when the token matches.
    outState.putLong(KEY_COPY, copyOperation);
    outState.putLong(KEY_CHECK, checkOperation);
    outState.putLong(KEY_FOLDER, folderOperation);
    outState.putLong(KEY_GUIDE, guideOperation);
    outState.putString(KEY_STATUS, status);
    // Stored as a table index. onCreate() maps it back through the first six GuidanceTable.VALUES,
    // so encode must return 0 to 5.
    outState.putInt(KEY_GUIDANCE, GuidanceTable.encode(guidance));
    outState.putLong(KEY_GUIDANCE_MASK, guidanceMask);
    outState.putString(KEY_GUIDANCE_FOLDER, guidanceFolder);
    outState.putString(KEY_GUIDANCE_FOR, guidanceFor);
    outState.putBoolean(KEY_GUIDANCE_EFFECTIVE, guidanceEffective);
    outState.putString(KEY_GUIDANCE_NOTE, guidanceNote);
    outState.putString(KEY_FOLDER_FOR, folderFor);
    outState.putBoolean(KEY_FOLDER_EFFECTIVE, folderEffective);
  }

  @Override
  public final boolean onOperation(OperationRecord operation) {
    // Returns false without touching views when the sheet is not attached; every handled result
    // returns true.
    if (!isAdded()) return false;
    Result response = operation.result;
    long id = operation.id;
    if (id == copyOperation) {
      copyOperation = 0L;
      // A copy result whose payload is not a File means the pick could not be read; the earlier
      // staged file is deleted unless it is the same file, so at most one staged copy is kept.
      File copied = operation.payload instanceof File ? (File) operation.payload : null;
      if (torrentFile != null && !torrentFile.equals(copied)) deleteFileAsync(torrentFile);
      torrentFile = copied;
      torrentNameView.setText(copied != null ? copied.getName()
          : getString(idm.internet.download.manager.sdk.demo.R.string.torrent_unreadable));
    } else if (id == checkOperation) {
      checkOperation = 0L;
      // A check result that arrives after the submission was cleared or has left the checking
      // state is dropped.
      if (submission == null || submission.state != STATE_CHECKING) return true;
      // A FALSE payload ends the submission; the message depends on whether this batch had already
      // been sent.
      if (Boolean.FALSE.equals(operation.payload)) {
        boolean sent = submission.sent;
        setSubmission(null);
        resetGuidance();
        status = getString(sent ? idm.internet.download.manager.sdk.demo.R.string.torrent_answered_before
            : idm.internet.download.manager.sdk.demo.R.string.torrent_gone);
      } else if (!OneDmClient.hasFlags(operation.flags, 2L)) {
        resetGuidance();
        guidance = 2;
        guidanceMask = 2L;
        boolean sent = submission.sent;
        String batch = submission.batch;
        guidanceFor = sent ? batch : null;
        finishWithStatus(getString(idm.internet.download.manager.sdk.demo.R.string.torrent_needs_add));
      } else {
        // A null response counts as success; the early return skips the trailing updateUi because
        // submitAdd already calls it.
        if (response == null || response.isSuccess()) {
          submitAdd(submission);
          return true;
        }
        boolean sent = submission.sent;
        String batch = submission.batch;
        applyTorrentGuidance(response, sent ? batch : null, false);
        finishWithStatus(CompatUtils.describeResult(response));
      }
    } else if (id == folderOperation) {
      folderOperation = 0L;
      // The folder target and nested flag are read and cleared first, so a new pickFolder can
      // record its own.
      String selected = folderFor;
      boolean nested = folderEffective;
      folderFor = null;
      folderEffective = false;
      boolean selectedGuidance = TextUtils.equals(selected, guidanceFor);
      if (response.isSuccess() && !response.folder.isEmpty()) {
        folderInput.setText(response.folder);
        if (nested) subfolderInput.setText("");
        // Options change only for the same batch and when no add or check is running, so an
        // in-flight request keeps the options it was sent with.
        if (submission != null && submission.batch.equals(selected) && !isSubmitting()) {
          TorrentRequestOptions options = submission.options;
          options.folder = response.folder;
          if (nested) options.subfolder = "";
        }
        // A category 3 fix for this same batch is settled by the new folder.
        if (guidance == 3 && selectedGuidance) resetGuidance();
      } else {
        int mode = CompatUtils.categoryOf(response);
        int current = guidance;
        // Category 3 is applied when no fix is showing (1 or 6), or it concerns the same batch, or
        // the current guidance has no batch; for example guidance 2 for batch b1 is kept when the
        // folder was picked for b2.
        if (mode == 3) {
          boolean guiding = current != 1 && current != 6;
          if (!guiding || selectedGuidance || guidanceFor == null) {
            applyTorrentGuidance(response, selected, nested);
          }
        } else if (current == 3 && selectedGuidance && (response.isSuccess() || response.code == 108)) {
          resetGuidance();
        }
      }
      status = CompatUtils.describeResult(response);
    } else if (id == guideOperation) {
      guideOperation = 0L;
      if (response.isSuccess()) {
        // Remaining scopes are the wanted bits minus those granted; for a mask of 0b110 and a
        // value of 0b010 this leaves 0b100, which is named in the note; outside guidance 2 it is 0
        // and guidance resets.
        long left = guidance == 2 ? guidanceMask & ~response.value : 0L;
        if (left == 0L) {
          resetGuidance();
        } else {
          guidanceMask = left;
          Object[] args = {CompatUtils.describeScopes(left)};
          guidanceNote = requireContext().getResources()
              .getString(idm.internet.download.manager.sdk.demo.R.string.grant_still, args);
        }
      } else {
        // applyTorrentGuidance clears the note, so the earlier note and mask are kept first to
        // decide below whether the old note still fits.
        String previous = guidanceNote;
        long previousMask = guidanceMask;
        applyTorrentGuidance(response, guidanceFor, guidanceEffective);
        if (guidance == 2) {
          long mask = guidanceMask;
          // With the mask unchanged an existing note is restored, a changed mask builds a new one,
          // and an unchanged mask with no earlier note leaves the note null.
          if (mask != 0L && (previous != null || mask != previousMask)) {
            if (previous == null || mask != previousMask) {
              Object[] args = {CompatUtils.describeScopes(mask)};
              previous = requireContext().getResources()
                  .getString(idm.internet.download.manager.sdk.demo.R.string.grant_still, args);
            }
            guidanceNote = previous;
          }
        }
      }
      status = CompatUtils.describeResult(response);
    } else {
      SubmissionState submission = this.submission;
      if (submission != null && id == submission.operation) {
        // The alternate submit description is used only when the operation asks for it and no
        // per-item codes came back.
        String text = operation.useAlternate && response.itemCodes.length == 0
            ? CompatUtils.describeSubmitResult(response)
            : CompatUtils.describeResult(response);
        // Positions of the items that may be sent again, or null when nothing can be retried.
        int[] created = null;
        // A retry is offered when the overall code or any single item code is retryable.
        boolean retry = isRetryable(response.code);
        if (!retry) {
          for (int code : response.itemCodes) {
            if (isRetryable(code)) {
              retry = true;
              break;
            }
          }
        }
        if (retry) {
          created = submission.positions;
          int[] codes = response.itemCodes;
          // Without item codes the earlier positions are kept; an empty array only marks that a
          // retry exists.
          if (codes.length == 0) {
            if (created == null) {
              created = new int[0];
            }
          } else {
            // Item i maps to the stored position i when there is one, else to i itself; with
            // positions {4,7,9} and codes {101,150,200}, positions 4 and 9 are kept.
            int[] kept = new int[codes.length];
            int count = 0;
            for (int i = 0; i < codes.length; i++) {
              if (isRetryable(codes[i])) {
                kept[count] = created != null && i < created.length ? created[i] : i;
                count++;
              }
            }
            created = new int[count];
            System.arraycopy(kept, 0, created, 0, count);
          }
        }
        if (created != null) {
          submission.state = STATE_ANSWERED;
          submission.answer = text;
          // An empty result keeps the earlier positions, for example when only the overall code
          // was retryable and every item code was not.
          submission.positions = created.length <= 0 ? submission.positions : created;
          applyTorrentGuidance(response, submission.batch, true);
        } else {
          // Nothing can be retried, so the submission and its guidance are dropped.
          setSubmission(null);
          resetGuidance();
        }
        status = text;
      }
    }
    updateUi();
    return true;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = requireContext();
    // The app is cached here for every later lifecycle method; onStart and onStop read it without
    // a check.
    DemoApp app = this.app = (DemoApp) context.getApplicationContext();
    if (savedInstanceState != null) {
      // A matching token means the live client still holds this sheet's operations, so
      // app.pendingSession is used and the saved submission bundle is ignored, even when
      // pendingSession is null.
      boolean sameClient = app.downloadClient.token.equals(savedInstanceState.getString(KEY_TOKEN));
      Bundle saved = savedInstanceState.getBundle(KEY_SUBMISSION);
      SubmissionState restored;
      if (sameClient) {
        restored = this.app.pendingSession;
      } else if (saved != null) {
        Bundle savedOptions = saved.getBundle("options");
        int kind = saved.getInt("kind");
        // Defaults cover keys missing from the bundle; options fall back to a fresh object when
        // none were saved.
        String order = saved.getString("order", "default");
        boolean guided = saved.getBoolean("guided");
        String batch = saved.getString("batch", "");
        String text = saved.getString("text", "");
        String audio = saved.getString("audio", "");
        TorrentRequestOptions options;
        if (savedOptions != null) {
          options = new TorrentRequestOptions();
          options.name = savedOptions.getString("name", "");
          options.folder = savedOptions.getString("folder", "");
          options.subfolder = savedOptions.getString("subfolder", "");
          options.connections = savedOptions.getInt("connections");
          options.headers = savedOptions.getString("headers", "");
          options.startPaused = savedOptions.getBoolean("startPaused");
          options.wifiOnly = savedOptions.getBoolean("wifiOnly");
          options.overwrite = savedOptions.getBoolean("overwrite");
          options.secure = savedOptions.getBoolean("secure");
        } else {
          options = new TorrentRequestOptions();
        }
        String torrent = saved.getString("torrent");
        restored = new SubmissionState(kind, order, guided, batch, text, audio, options, torrent);
        restored.state = saved.getInt("state");
        restored.operation = saved.getLong("operation");
        restored.sent = saved.getBoolean("sent");
        restored.answer = saved.getString("answer");
        restored.positions = saved.getIntArray("positions");
      } else {
        restored = null;
      }
      this.submission = restored;
      String staged = savedInstanceState.getString(KEY_STAGED);
      torrentFile = staged != null ? new File(staged) : null;
      status = savedInstanceState.getString(KEY_STATUS);
      int[] values = new int[6];
      // The saved value is an index into the first six table entries, written by
      // onSaveInstanceState().
      System.arraycopy(GuidanceTable.VALUES, 0, values, 0, 6);
      // A missing key reads as 0 and maps to the first table value.
      guidance = values[savedInstanceState.getInt(KEY_GUIDANCE)];
      guidanceMask = savedInstanceState.getLong(KEY_GUIDANCE_MASK);
      guidanceFolder = savedInstanceState.getString(KEY_GUIDANCE_FOLDER, "");
      guidanceFor = savedInstanceState.getString(KEY_GUIDANCE_FOR);
      guidanceEffective = savedInstanceState.getBoolean(KEY_GUIDANCE_EFFECTIVE);
      guidanceNote = savedInstanceState.getString(KEY_GUIDANCE_NOTE);
      if (sameClient) {
        copyOperation = savedInstanceState.getLong(KEY_COPY);
        checkOperation = savedInstanceState.getLong(KEY_CHECK);
        folderOperation = savedInstanceState.getLong(KEY_FOLDER);
        guideOperation = savedInstanceState.getLong(KEY_GUIDE);
        folderFor = savedInstanceState.getString(KEY_FOLDER_FOR);
        folderEffective = savedInstanceState.getBoolean(KEY_FOLDER_EFFECTIVE);
      } else {
        // Operations of an earlier client are gone; settle the submission's state.
        SubmissionState submission = this.submission;
        if (submission != null) {
          // The old operation id means nothing to the new client, so it is cleared and the
          // submission is published as pendingSession.
          submission.operation = 0L;
          this.app.pendingSession = submission;
          String torrent = submission.torrent;
          hasTorrent = torrent != null;
          int state = submission.state;
          // A check already sent becomes interrupted; an unsent check returns its torrent to the
          // picker, or deletes it when the picker already holds a file, and drops the submission;
          // an add becomes interrupted; answered and interrupted stay as they are.
          if (state == STATE_CHECKING && submission.sent) {
            submission.state = STATE_INTERRUPTED;
          } else if (state == STATE_CHECKING) {
            if (torrent != null) {
              if (torrentFile == null) {
                torrentFile = new File(this.submission.torrent);
              } else {
                deleteFileAsync(new File(this.submission.torrent));
              }
            }
            setSubmission(null);
            status = null;
            hasTorrent = false;
          } else if (state == STATE_ADDING) {
            submission.state = STATE_INTERRUPTED;
          }
        }
      }
    }
    // Registered in onCreate, which happens before the fragment is started, as the Activity Result
    // API requires.
    resultLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new SheetCallback(this));
  }

  /**
   * In progress means checking or adding; updateUi uses this to disable submit and hide the fix
   * button.
   */
  public final boolean isSubmitting() {
    SubmissionState submission = this.submission;
    if (submission != null) {
      int state = submission.state;
      if (state == STATE_ADDING || state == STATE_CHECKING) {
        return true;
      }
    }
    return false;
  }

  public final void startTorrentCheck(SubmissionState torrent) {
    // The state is set before anything else so isSubmitting and updateUi already report the check.
    torrent.state = STATE_CHECKING;
    DemoApp app = this.app;
    DownloadOperations client = app.downloadClient;
    OneDmClient received = app.resolveAppTarget(torrent.order);
    OperationRecord check = client.createCheckOperation(getString(idm.internet.download.manager.sdk.demo.R.string.op_check), received);
    checkOperation = check.id;
    status = getString(idm.internet.download.manager.sdk.demo.R.string.checking_torrent);
    updateUi();
    // Attached before the worker task is queued.
    client.attach(check, this);
    // The folder and file are captured on this thread; torrent.torrent must be a path, since new
    // File(null) throws NullPointerException.
    String folder = torrent.options.folder;
    File source = new File(torrent.torrent);
    DemoApp worker = this.app;
    worker.workerExecutor.execute(new TorrentCheckTask(source, worker, client, check, received, folder));
  }

  public final void submitAdd(SubmissionState torrent) {
    DemoApp app = this.app;
    DownloadOperations client = app.downloadClient;
    OneDmClient received = app.resolveAppTarget(torrent.order);
    int kind = torrent.kind;
    // The label depends on kind: 2 is a list, 3 a torrent, anything else a single link; a list
    // sends no items here, while the other kinds send only the first link.
    OperationRecord op = client.createOperation(getString(kind == 2 ? idm.internet.download.manager.sdk.demo.R.string.op_add_list
            : kind == 3 ? idm.internet.download.manager.sdk.demo.R.string.op_add_torrent
            : idm.internet.download.manager.sdk.demo.R.string.op_add), received,
        kind == 2 ? Collections.EMPTY_LIST : Collections.singletonList(torrent.linkAt(0)), true, false);
    torrent.operation = op.id;
    torrent.state = STATE_ADDING;
    // sent marks that the target has received this batch; finishWithStatus and the check branch
    // use it to keep the submission for retry instead of dropping it.
    torrent.sent = true;
    torrent.answer = null;
    status = getString(idm.internet.download.manager.sdk.demo.R.string.adding);
    updateUi();
    client.attach(op, this);
    ResultCallback callback = new ResultCallback(client, 5, op);
    DemoApp worker = this.app;
    // With a torrent path the result goes through TorrentAddCallback, which is handed the app and
    // the submission as well as the plain callback.
    CompletionCallback receiver = torrent.torrent == null ? callback : new TorrentAddCallback(op, worker, torrent, callback);
    FragmentActivity activity = requireActivity();
    int[] positions = torrent.positions;
    worker.workerExecutor.execute(new AddTask(torrent, this, worker, receiver, positions, received, activity));
  }

  public final void finishWithStatus(String text) {
    SubmissionState submission = this.submission;
    // A batch already sent is kept as answered so its retry stays possible.
    if (submission != null && submission.sent) {
      submission.state = STATE_ANSWERED;
      submission.answer = text;
      status = text;
      return;
    }
    // An unsent torrent goes back to the picker, unless the picker already holds a file, in which
    // case the submission's copy is deleted.
    if (submission != null && submission.torrent != null) {
      // Hand the torrent back to the picker so it can be sent again.
      if (torrentFile == null) {
        torrentFile = new File(this.submission.torrent);
      } else {
        deleteFileAsync(new File(this.submission.torrent));
      }
      TextView view = torrentNameView;
      if (view != null) {
        view.setText(torrentFile.getName());
      }
    }
    setSubmission(null);
    status = text;
  }

  public final void resetGuidance() {
    guidance = 1;
    guidanceMask = 0L;
    guidanceFolder = "";
    guidanceFor = null;
    guidanceEffective = false;
    guidanceNote = null;
  }

  public final void applyTorrentGuidance(Result response, String target, boolean effective) {
    // The category of the overall response wins, except that a successful category 1 gives way to
    // the first item code whose category is neither 1 nor 6; item categories [1, 6, 3, 2] give 3.
    if ((guidance = CompatUtils.categoryOf(response)) == 1 && response.isSuccess()) {
      int[] codes = response.itemCodes;
      for (int code : codes) {
        int mode = CompatUtils.categoryOfCode(code);
        if (mode != 1 && mode != 6) {
          guidance = mode;
          break;
        }
      }
    }
    // The note is cleared because it only describes a mask that onOperation computes later.
    guidanceMask = response.missingScopes;
    guidanceFolder = response.folder;
    guidanceFor = target;
    guidanceEffective = effective;
    guidanceNote = null;
  }

  public final void deleteFileAsync(File source) {
    DemoApp app = this.app;
    // Null is ignored; the delete itself runs on the worker executor.
    if (source != null) {
      app.workerExecutor.execute(new DispatchRunnable(2, source));
    }
  }

  public final void pickFolder(String path, SubmissionState submission, boolean effective) {
    // One folder request at a time, and none before the app is ready; extra calls do nothing.
    if (folderOperation == 0L) {
      DemoApp app = this.app;
      if (app.ready) {
        DownloadOperations client = app.downloadClient;
        // The target follows the submission's order when there is one, otherwise the app's
        // preferred order.
        OneDmClient received = submission != null ? app.resolveAppTarget(submission.order) : app.resolveAppTarget(app.preferredOrder);
        OperationRecord operation = client.createOperation(getString(idm.internet.download.manager.sdk.demo.R.string.op_folder), received,
            Collections.EMPTY_LIST, false, false);
        folderOperation = operation.id;
        // The batch is recorded so the result can tell whether it still belongs to the current
        // submission or guidance.
        folderFor = submission != null ? submission.batch : null;
        folderEffective = effective;
        updateUi();
        client.attach(operation, this);
        received.sendTargetRequest(requireActivity(), path, new ResultCallback(client, 5, operation));
      }
    }
  }

  public final void updateUi() {
    // Called before onCreateView and from results that can arrive without views; submitButton
    // being null means there is nothing to update.
    if (submitButton == null) {
      return;
    }
    boolean ready = app.ready;
    boolean submitting = isSubmitting();
    View submit = submitButton;
    submit.setEnabled(ready && !submitting);
    SubmissionState submission = this.submission;
    boolean retryable = submission != null
        && (submission.state == STATE_ANSWERED || submission.state == STATE_INTERRUPTED);
    retryButton.setVisibility(retryable ? View.VISIBLE : View.GONE);
    int mode = guidance;
    // No fix button while a check or add runs, or for guidance 1 or 6.
    boolean fixable = mode != 1 && mode != 6 && !submitting;
    fixButton.setVisibility(fixable ? View.VISIBLE : View.GONE);
    if (fixable) {
      fixButton.setText(FloatProperty.labelFor(guidance));
    }
    // The fix button stays visible but is disabled while a guide or folder request is running.
    fixButton.setEnabled(guideOperation == 0L && folderOperation == 0L);
    folderCheckView.setEnabled(ready && folderOperation == 0L);
    folderPickView.setEnabled(ready && folderOperation == 0L);
    String text = this.status;
    SubmissionState current = this.submission;
    // Interrupted replaces the status text; answered shows the stored answer above the retry hint.
    if (current != null && current.state == STATE_INTERRUPTED) {
      text = getString(idm.internet.download.manager.sdk.demo.R.string.interrupted);
    } else if (current != null && current.state == STATE_ANSWERED) {
      text = (this.submission.answer != null ? this.submission.answer + "\n" : "")
          + getString(idm.internet.download.manager.sdk.demo.R.string.retry_same_ids);
    }
    // Under guidance 2 the scope note is added as its own line; for status "Adding" and note
    // "Grant X" the view shows "Adding\nGrant X".
    if (guidance == 2 && guidanceNote != null) {
      text = (!TextUtils.isEmpty(text) ? text + "\n" : "") + guidanceNote;
    }
    statusView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    statusView.setText(text);
  }

  public final void setSubmission(SubmissionState val) {
    this.submission = val;
    // Kept in step with pendingSession, which onCreate() reuses when the client token still matches.
    app.pendingSession = val;
  }
}
