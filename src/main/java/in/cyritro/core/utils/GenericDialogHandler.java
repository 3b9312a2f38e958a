/*
 * Shows a server-described dialog from a JSON object. The constructor reads the "type" key into
 * DialogType, and show() deserializes the whole object with the shared Gson into PopupData or
 * DailyChallengeData. It then displays ImageBannerDialog or DailyChallengeDialog. Failures in
 * either step are reported as non-fatal, and show() does nothing when the type could not be read.
 */
package in.cyritro.core.utils;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.dialog.ImageBannerDialog;

import org.json.JSONObject;

import unnamed.DailyChallengeData;
import unnamed.DailyChallengeDialog;
import unnamed.FirebaseUtils;
import unnamed.ChallengeManager;
import com.google.gson.Gson;
import unnamed.PopupData;

@Instrumented
public class GenericDialogHandler {
    public final Context context;
    public final JSONObject data;
    public DialogType dialogType;

    public GenericDialogHandler(Context context, JSONObject data) {
        this.context = context;
        this.data = data;

        try {
            // A missing key, an unknown name or null data all throw. Each is caught below, leaving
            // dialogType null so show() returns immediately.
            dialogType = Enum.valueOf(DialogType.class, data.getString("type"));
        } catch (Exception ex) {
            FirebaseUtils.nonFatal(ex);
            this.dialogType = null;
        }
    }

    public void show() {
        if (dialogType == null || data == null) {
            return;
        }
        try {
            if (dialogType == DialogType.POP_UP) {
                Gson gson = ChallengeManager.gson;
                // The same object that carried "type" is deserialized, so popup fields are read
                // from its top level.
                String json = !(data instanceof JSONObject) ? data.toString() : JSONObjectInstrumentation.toString(data);
                PopupData popupData = (PopupData) (!(gson instanceof Gson)
                        ? gson.fromJson(json, PopupData.class)
                        : GsonInstrumentation.fromJson(gson, json, PopupData.class));
                ImageBannerDialog dialog = new ImageBannerDialog(context, popupData);
                dialog.display();
            } else if (dialogType == DialogType.DAILY_CHALLENGE) {
                Gson gson = ChallengeManager.gson;
                String json = !(data instanceof JSONObject) ? data.toString() : JSONObjectInstrumentation.toString(data);
                DailyChallengeData challengeData = (DailyChallengeData) (!(gson instanceof Gson)
                        ? gson.fromJson(json, DailyChallengeData.class)
                        : GsonInstrumentation.fromJson(gson, json, DailyChallengeData.class));
                // A null result, such as from JSON that holds only null, shows no challenge
                // dialog.
                if (challengeData != null) {
                    DailyChallengeDialog dailyChallengeDialog = new DailyChallengeDialog(context, challengeData);
                    dailyChallengeDialog.display();
                }
            }
        } catch (Exception ex) {
            FirebaseUtils.nonFatal(ex);
        }
    }

    public enum DialogType {
        POP_UP,
        DAILY_CHALLENGE
    }
}
