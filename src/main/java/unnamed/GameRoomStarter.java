package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.bros.block.R;

import java.lang.ref.WeakReference;

/**
 * Starts a paid private room whose balance check passed: asks the user to confirm the entry fee
 * (unless told to skip it), then has the room screen connect to the game server as a join or a
 * create.
 */
public class GameRoomStarter {
    private final WeakReference<Activity> activity;
    private final boolean isJoinRoom;
    private final boolean skipConfirmation;
    private final WeakReference<RoomCallback> callback;
    private final RoomResponse.RoomDetails tableInfo;

    public GameRoomStarter(Activity activity, boolean isJoinRoom, boolean skipConfirmation, RoomCallback callback,
                           RoomResponse.RoomDetails tableInfo) {
        this.activity = new WeakReference<>(activity);
        this.isJoinRoom = isJoinRoom;
        this.skipConfirmation = skipConfirmation;
        this.callback = new WeakReference<>(callback);
        this.tableInfo = tableInfo;
    }

    public void start() {
        Activity context = activity.get();
        if (context == null || context.isFinishing()) return;
        if (skipConfirmation || tableInfo == null) {
            connect();
            return;
        }
        String fee = DeviceUtils.formatAmount(tableInfo.getBootvalueInRupees(), DeviceUtils.getCurrencySymbol(context));
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm)
                .setMessage(context.getString(R.string.join_now_at, fee))
                .setPositiveButton(R.string.confirm, (dialog, which) -> connect())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void connect() {
        RoomCallback cb = callback.get();
        if (cb != null) cb.connectToGameServer(isJoinRoom);
    }
}
