/*
 * Builds the details view in code: a ScrollView around a vertical LinearLayout that render empties
 * and refills from the tournament the hosting lobby activity holds under the id argument. render
 * runs once when the view is created and again after each updateRegistrationStatus. The status
 * given there is pushed onto the tournament on every render, so a replaced tournament object in
 * the lobby's list still shows it. Button clicks reach the activity only when it implements
 * Listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bros.block.R;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import in.cyritro.core.ActivityTournamentLobby;

/**
 * The details of one multi-table tournament of the lobby (argument "tournament_id"): description,
 * start time, registrations, entry fee and prizes, and a button to register or, once registered and
 * open, to join. Its buttons go to the lobby through Listener.
 */
public class MttTournamentDetailsFragment extends Fragment {
    /** The lobby: register or join (MttRegistrationListener), and close the details. */
    public interface Listener extends MttRegistrationListener {
        void onMttDetailsClosed();
    }

    private LinearLayout content;
    /**
     * Last status given to updateRegistrationStatus; while null, render keeps the tournament's own
     * status.
     */
    private String registrationStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // 16dp of padding in pixels; e.g. density 2.0 gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        scroll.addView(content);
        // content must be set first, since render returns early while it is null.
        render();
        return scroll;
    }

    /** The user's registration changed (e.g. to "REGISTERED"): the button follows. */
    public void updateRegistrationStatus(String status) {
        registrationStatus = status;
        MttTournament tournament = tournament();
        if (tournament != null) tournament.setRegistrationStatus(status);
        // Before the view exists or after detach, render returns at once, so only the stored
        // status and the tournament change.
        render();
    }

    private MttTournament tournament() {
        // A missing argument or key gives -1, and the lookup then finds a tournament only if one
        // has that id.
        long id = getArguments() != null ? getArguments().getLong("tournament_id", -1L) : -1L;
        // The list lives on the lobby activity; under any other host, or before attach, there is
        // no tournament and only the title and close button are drawn.
        if (!(getActivity() instanceof ActivityTournamentLobby)) return null;
        ActivityTournamentLobby lobby = (ActivityTournamentLobby) getActivity();
        if (lobby.mttTournaments == null) return null;
        for (MttTournament tournament : lobby.mttTournaments) {
            // getMttid is a Long unboxed for the numeric compare; null ids are skipped first so
            // unboxing cannot throw.
            if (tournament.getMttid() != null && tournament.getMttid() == id) return tournament;
        }
        return null;
    }

    private Listener listener() {
        return getActivity() instanceof Listener ? (Listener) getActivity() : null;
    }

    private void render() {
        // No view yet or no context: there is nothing to draw into.
        if (content == null || getContext() == null) return;
        // Each render rebuilds every row, so repeated calls do not stack views.
        content.removeAllViews();
        MttTournament tournament = tournament();
        text(getString(R.string.details), true);
        if (tournament != null) {
            if (registrationStatus != null) tournament.setRegistrationStatus(registrationStatus);
            if (!TextUtils.isEmpty(tournament.getDescription())) text(tournament.getDescription(), false);
            // The start time is epoch milliseconds, shown in the device's own date and time
            // formats.
            text(DateFormat.getDateFormat(getContext()).format(new Date(tournament.getTournamentStartTime())) + " "
                    + DateFormat.getTimeFormat(getContext()).format(new Date(tournament.getTournamentStartTime())), false);
            text(tournament.getNumRegistrations() + " / " + tournament.getMaxParticipants(), false);
            Map<String, Map<String, Float>> pot = tournament.getPrizePot();
            // Prize tables are keyed by player count as a string, and only the one for
            // maxParticipants is shown; e.g. maxParticipants 100 reads pot.get("100").
            Map<String, Float> prizes = pot != null ? pot.get(String.valueOf(tournament.getMaxParticipants())) : null;
            if (prizes != null) {
                // Ranks are string keys, so shorter keys sort first and equal lengths
                // alphabetically, giving numeric order: "2" before "10", where plain string order
                // puts "10" first.
                Map<String, Float> ranked = new TreeMap<>((a, b) -> a.length() != b.length()
                        ? a.length() - b.length() : a.compareTo(b));
                ranked.putAll(prizes);
                for (Map.Entry<String, Float> prize : ranked.entrySet()) {
                    text("#" + prize.getKey() + "  " + DeviceUtils.formatAmount(prize.getValue(),
                            DeviceUtils.getCurrencySymbol(getContext())), false);
                }
            }
            // No status and a known fee gives the register button with the fee; otherwise a
            // joinable tournament gives the play button; otherwise a non-empty status is shown in
            // bold. E.g. status "REGISTERED" with joinable false shows just that text, and no
            // status with a null fee and not joinable shows nothing here.
            String status = tournament.getRegistrationStatus();
            if (TextUtils.isEmpty(status) && tournament.getEntryFee() != null) {
                String fee = DeviceUtils.formatAmount(tournament.getEntryFee(), DeviceUtils.getCurrencySymbol(getContext()));
                button(getString(R.string.join_now_at, fee), tournament);
            } else if (tournament.isJoinable()) {
                button(getString(R.string.play_now_small), tournament);
            } else if (!TextUtils.isEmpty(status)) {
                text(status, true);
            }
        }
        // The close button is added in every case, even with no tournament, so the details can
        // always be left.
        Button close = new Button(getContext());
        close.setText(R.string.cancel);
        close.setOnClickListener(v -> {
            Listener listener = listener();
            if (listener != null) listener.onMttDetailsClosed();
        });
        content.addView(close);
    }

    /**
     * text and button append to content in call order, which is the order on screen.
     */
    private void text(String value, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(value);
        if (bold) view.setTypeface(view.getTypeface(), Typeface.BOLD);
        content.addView(view);
    }

    private void button(String label, MttTournament tournament) {
        Button button = new Button(getContext());
        button.setText(label);
        // The listener is looked up at click time, so the activity attached then receives it.
        button.setOnClickListener(v -> {
            Listener listener = listener();
            if (listener != null) listener.onMttRegisterClicked(tournament);
        });
        content.addView(button);
    }
}
