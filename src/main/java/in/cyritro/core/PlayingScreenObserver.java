/*
 * Kotlin Function1 callback that acts only on an EventData whose b() is
 * EventId.PLAYING_SCREEN_BUNDLE and whose a() is a Bundle. It does nothing when the host is
 * already a GamePlaySuperActivity. Otherwise it builds the game-play intent for the bundle's
 * gameName and forwards the whole bundle as extras. It then opens that intent from the host,
 * finishes any host that is not a Dashboard, and sets ChallengeManager.j to false.
 */
package in.cyritro.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.EventId;

import unnamed.ChallengeManager;
import unnamed.ErrorLogger;
import unnamed.EventData;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import unnamed.GameManager;
import kotlin.Unit;

/** Opens the game-play screen when a playing-screen bundle event arrives. */
public final class PlayingScreenObserver extends Lambda implements Function1 {
    /**
     * Activity that receives events and is used to open the game screen; fixed at construction.
     */
    public final BaseActivityKotlin host;

    public PlayingScreenObserver(BaseActivityKotlin baseActivityKotlin) {
        // Arity 1 matches the single EventData argument that invoke accepts.
        super(1);
        host = baseActivityKotlin;
    }

    public final void onEvent(EventData eventData) {
        if (eventData != null && eventData.b() == EventId.PLAYING_SCREEN_BUNDLE && eventData.a() instanceof Bundle
                && !((Activity) host instanceof GamePlaySuperActivity)) {
            ErrorLogger.log(Intrinsics.stringPlus("handled navigation for ", host.getLocalClassName()));
            // A missing gameName is logged as an exception, but navigation still proceeds, with
            // getString falling back to the LUDO name below.
            if (((Bundle) eventData.a()).getString("gameName") == null)
                ErrorLogger.logException(new Exception("RejoinHelper-playingScreenBundle-observer: gameName not found in bundle"));
            Intent intent = GameManager.getGamePlayIntent(
                    host,
                    ((Bundle) eventData.a()).getString("gameName", Constants.GAME_NAME.LUDO.name())
            );
            // Throws if getGamePlayIntent returns null, so a null intent never reaches putExtras.
            Intrinsics.checkNotNullExpressionValue(intent, "getGamePlayIntent(\n                        this,\n                        eventData.data.getString(Parameters.gameName, `in`.cyritro.core.utils.Constants.GAME_NAME.LUDO.name)\n                    )");
            // Every key of the event bundle, gameName included, is copied into the intent extras.
            intent.putExtras((Bundle) eventData.a());
            host.openActivity(intent, false);
            // Dashboard hosts skip finishScreen.
            if (!((Object) host instanceof Dashboard)) host.finishScreen();
            // Cleared only after a navigation actually happened; ignored events leave it
            // unchanged.
            ChallengeManager.j = false;
        }
    }

    @Override
    public Object invoke(Object o) {
        onEvent((EventData) o);
        return Unit.INSTANCE;
    }
}
