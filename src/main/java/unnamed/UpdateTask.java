/*
 * A Runnable that carries a type code, a target, a payload and a long, and performs one of several
 * deferred updates when run. Type 0 refreshes the boot process list on the activity's loading
 * overlay, and type 1 parses a sensor configuration buffer into the sensor manager. Type 2 shows a
 * toast for the current launch, and any other type, including the 3 set by the second constructor,
 * applies a settings record to a ForegroundRefresher. The timestamp field acts as a launch token,
 * a sensor handle or a time, depending on the type.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbelix.app.DisplayActivity;
import com.dalbelix.app.R;
import com.dalbelix.app.hardware.sensors.HostSensorManager;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The Class UpdateTask.
 */
public final class UpdateTask implements Runnable {

  /** The type. */
  public final byte type;
  /** The target. */
  public final Object target;
  /** The payload. */
  public final Object payload;
  
  /** The timestamp. */
  public final long timestamp;

  /**
   * The target and payload must be the classes that the branch chosen by type casts them to.
   */
  public UpdateTask(Object target, long timestamp,
      Serializable payload, byte type) {
    this.type = type;
    this.target = target;
    this.timestamp = timestamp;
    this.payload = payload;
  }

  /**
   * Type 3 has no case of its own, so run handles it in the default branch.
   */
  public UpdateTask(ForegroundRefresher refresher, SettingsRecord record, long timestamp) {
    this.type = 3;
    this.target = refresher;
    this.payload = record;
    this.timestamp = timestamp;
  }

  @Override
  public final void run() {
    int i;
    i = 0;
    switch (type) {
      default: {
        ForegroundRefresher refresher = (ForegroundRefresher) target;
        SettingsRecord record = (SettingsRecord) payload;
        long now = timestamp;
        long policyCode = refresher.versionCode;
        AsyncResult state = refresher.currentState();
        // For example, a state timestamp of 7 gives nextCounter 8, which becomes both the pending
        // request time and the new result's counter.
        long nextCounter = state.timestamp + 1;
        if (refresher.pendingRefresh) {
          refresher.pendingRequestTime = nextCounter;
        }
        refresher.pendingRefresh = false;
        if (record != null) {
          long version = record.version;
          // When a record arrives, the next allowed refresh is set one day after the task's time.
          refresher.nextAllowedRefresh = DateUtils.DAY_IN_MILLIS + now;
          Log.i(StringDecoder.decode(new byte[] {
          }, ""), (new StringBuilder(StringDecoder.decode(new byte[] {
          }, ""))).append(policyCode).append(StringDecoder.decode(new byte[] {
          }, "")).append(version).append(StringDecoder.decode(new byte[] {
          }, "")).append(record.flag && version > policyCode).toString());
        }
        // A null record keeps the previous record, and the third argument is true only when no
        // record arrived.
        refresher.stateHolder.setValue(new AsyncResult(record != null ? record : state.record, false, record == null, nextCounter));
        return;
      }
      case 0: {
        DisplayActivity activity = (DisplayActivity) target;
        long launchTime = timestamp;
        ArrayList processes = (ArrayList) payload;
        int defaultFlag = DisplayActivity.DEFAULT_FLAG;
        activity.refreshInFlight = false;
        ProcessRecord launch = GuestRuntimeManager.getInstance(activity).activeLaunch;
        // Stale results are dropped: the update applies only if the activity is alive, the launch
        // token matches and the overlay is visible.
        if (!activity.isDestroyed() && launch != null && launch.launchToken == launchTime && activity.loadingOverlay.getVisibility() == View.VISIBLE) {
          activity.bootProcessList = processes;
          ((TextView) activity.findViewById(R.id.loading_process_count)).setText(CompatUtils.getLocalizedQuantityString(R.plurals.boot_process_count, processes.size()));
          TextView textview = activity.findViewById(R.id.loading_processes);
          // For example, height 200 with padding 10+10 gives 180; with a line height of 40 that is
          // 4 lines, clamped to 2..10. A view with no height yet falls back to 4.
          int visibleLines = (textview.getHeight() - textview.getPaddingTop()) - textview.getPaddingBottom();
          int availableWidth;
          if (visibleLines <= 0) {
            visibleLines = 4;
          } else {
            visibleLines = Math.max(2, Math.min(10, visibleLines / Math.max(1, textview.getLineHeight())));
          };
          StringBuilder stringbuilder = new StringBuilder();
          // Only the last visibleLines entries are shown; for example, 6 processes and 4 lines
          // give indices 2 to 5.
          for (int index = Math.max(0, processes.size() - visibleLines); index < processes.size(); index++) {
            if (stringbuilder.length() > 0) {
              stringbuilder.append('\n');
            }
            // Each entry is cut with an ellipsis to the inner width, or left whole when the width
            // is not yet known.
            availableWidth = (textview.getWidth() - textview.getPaddingLeft()) - textview.getPaddingRight();
            stringbuilder.append(availableWidth > 0 ? TextUtils.ellipsize((CharSequence) processes.get(index), textview.getPaint(), availableWidth, android.text.TextUtils.TruncateAt.END) : (CharSequence) processes.get(index));
          }
          textview.setText(stringbuilder.length() != 0 ? stringbuilder : activity.getString(R.string.boot_process_waiting));
          activity.loadingStageText.setText(activity.currentBootStageText());
        }
        return;
      }
      case 1: {
        HostSensorManager sensors = (HostSensorManager) target;
        long sensorHandle = timestamp;
        byte[] data = (byte[]) payload;
        // Results from a stopped manager or an older handle are ignored.
        if (sensors.stopped || sensorHandle < sensors.handle) {
          return;
        }
        // The buffer is little-endian, with a time at byte 8 followed by 9 records of 24 bytes
        // each: a skipped int, an enabled int, a period and a latency. At least 232 bytes are
        // read.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).position(8);
        long baseTime = buffer.getLong();
        // For the same handle, a configuration with an older base time is discarded.
        if (sensorHandle == sensors.handle && baseTime < sensors.baseTime) {
          return;
        }
        sensors.handle = sensorHandle;
        sensors.baseTime = baseTime;
        // The mask is rebuilt from scratch; for example, a nonzero enabled field in record 3 sets
        // bit 8.
        sensors.enabledMask = 0;
        while (i < 9) {
          buffer.getInt();
          if (buffer.getInt() != 0) {
            sensors.enabledMask = sensors.enabledMask | 1 << i;
          }
          sensors.periods[i] = buffer.getLong();
          sensors.latencies[i] = buffer.getLong();
          i++;
        }

        sensors.updateSensors();
        return;
      }
      case 2: {
        GuestRuntimeManager runtime = (GuestRuntimeManager) target;
        long launchTime = timestamp;
        String message = (String) payload;
        ProcessRecord launch = runtime.activeLaunch;
        // The toast appears only while this launch is still current and the guest is running;
        // otherwise nothing happens.
        if (launch != null && launch.launchToken == launchTime && runtime.isGuestRunning()) {
          Toast.makeText(runtime.appContext, message, Toast.LENGTH_LONG).show();
          return;
        }
      }
    }
  }
}
