/*
 * Keeps the ticket state (topics, chosen topic and subtopic, transaction, attachment ids) in the
 * adapter, and each page fragment reads it when drawing. Pages register with the adapter in
 * onStart and leave in onStop; every setter calls redraw, which re-renders the registered pages,
 * and a page that starts later draws itself at once. Pages reach the adapter and activity through
 * the hosting NewTicketActivity and send user choices to that activity rather than changing the
 * adapter themselves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bros.block.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import in.cyritro.core.helpdesk.NewTicketActivity;

/**
 * The new-ticket screen's three pages: 0 the helpdesk topics and their subtopics (a tap picks the
 * subtopic), 1 the transaction the ticket is about (choose it, or go on without one), 2 the ticket
 * form (subject and info of the subtopic, the transaction, attachments, the description, submit).
 * The adapter keeps what the pages show; the pages are redrawn when it changes.
 */
public class NewTicketPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page positions, used by getItem and setCurrentItem; getCount returns their count of three.
     */
    public static final int TOPICS = 0;
    public static final int TRANSACTION = 1;
    public static final int FORM = 2;

    private final List<HelpdeskTopic> topics = new ArrayList<>();
    private HelpdeskTopic selectedTopic;
    private HelpdeskSubtopic selectedSubtopic;
    private HelpDeskTransaction transaction;
    /**
     * Attachment ids in the order added; null ids are dropped, duplicates kept.
     */
    private final ArrayList<String> attachmentIds = new ArrayList<>();
    /**
     * The pages currently started; redraw walks this list.
     */
    private final List<Page> pages = new ArrayList<>();

    public NewTicketPagerAdapter(FragmentManager fm) {
        // With this behavior only the shown page is resumed; off-screen pages the pager keeps stay
        // started, so they remain in pages and still redraw.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment; FragmentPagerAdapter reuses one it already holds for a
        // position instead of calling getItem again.
        if (position == TOPICS) return new TopicsPage();
        if (position == TRANSACTION) return new TransactionPage();
        // Any position other than 0 or 1 gets the form.
        return new FormPage();
    }

    @Override
    public int getCount() {
        return 3;
    }

    public void setTopics(List<HelpdeskTopic> list) {
        topics.clear();
        // A null list leaves the topics empty.
        if (list != null) topics.addAll(list);
        redraw();
    }

    public void setSelectedSubtopic(HelpdeskTopic topic, HelpdeskSubtopic subtopic) {
        selectedTopic = topic;
        selectedSubtopic = subtopic;
        redraw();
    }

    public void setTransaction(HelpDeskTransaction transaction) {
        this.transaction = transaction;
        redraw();
    }

    public void addAttachment(String attachmentId) {
        if (attachmentId != null) attachmentIds.add(attachmentId);
        redraw();
    }

    /** Back at the topics: no subtopic, transaction or attachment is chosen. */
    public void reset() {
        selectedTopic = null;
        selectedSubtopic = null;
        transaction = null;
        attachmentIds.clear();
        redraw();
    }

    private void redraw() {
        // Iterates a copy so a page starting or stopping during a render cannot disturb the loop.
        for (Page page : new ArrayList<>(pages)) page.render();
    }

    /** One page: draws itself from the adapter of its screen. */
    public abstract static class Page extends Fragment {
        /**
         * Set in onCreateView; while null, render does nothing.
         */
        LinearLayout content;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            int pad = dp(16);
            ScrollView scroll = new ScrollView(context);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(pad, pad, pad, pad);
            scroll.addView(content);
            return scroll;
        }

        @Override
        public void onStart() {
            super.onStart();
            NewTicketPagerAdapter adapter = adapter();
            // The contains check keeps each page listed once.
            if (adapter != null && !adapter.pages.contains(this)) adapter.pages.add(this);
            // Drawing at once lets a page started after the last change still show the current
            // state.
            render();
        }

        @Override
        public void onStop() {
            NewTicketPagerAdapter adapter = adapter();
            // Stopped pages are dropped so redraw does not touch a fragment whose view may be
            // gone.
            if (adapter != null) adapter.pages.remove(this);
            super.onStop();
        }

        NewTicketActivity screen() {
            return getActivity() instanceof NewTicketActivity ? (NewTicketActivity) getActivity() : null;
        }

        NewTicketPagerAdapter adapter() {
            NewTicketActivity screen = screen();
            // With no NewTicketActivity host this is null and render does nothing.
            return screen != null ? screen.pagerAdapter : null;
        }

        String language() {
            NewTicketActivity screen = screen();
            return screen != null && screen.languageCode != null ? screen.languageCode : "en";
        }

        int dp(int value) {
            // E.g. dp(16) at density 3.0 is 48 px; getResources needs the fragment attached.
            return (int) (value * getResources().getDisplayMetrics().density);
        }

        TextView text(CharSequence value, boolean bold) {
            TextView view = new TextView(requireContext());
            view.setText(value);
            view.setPadding(0, dp(8), 0, dp(8));
            if (bold) view.setTypeface(view.getTypeface(), Typeface.BOLD);
            content.addView(view);
            return view;
        }

        Button button(int label, View.OnClickListener onClick) {
            Button view = new Button(requireContext());
            view.setText(label);
            view.setOnClickListener(onClick);
            content.addView(view);
            return view;
        }

        /**
         * Picks the text for the language, else the first value the map iterates; a null or empty
         * map gives "". E.g. {"en": "Payments"} asked for "hi" returns "Payments".
         */
        static String inLanguage(Map<String, String> texts, String language) {
            if (texts == null || texts.isEmpty()) return "";
            String text = texts.get(language);
            return text != null ? text : texts.values().iterator().next();
        }

        void render() {
            NewTicketPagerAdapter adapter = adapter();
            // isAdded stops drawing while detached, when requireContext in the helpers would
            // throw.
            if (content == null || adapter == null || !isAdded()) return;
            content.removeAllViews();
            draw(adapter);
        }

        abstract void draw(NewTicketPagerAdapter adapter);
    }

    /** Page 0: the topics, each with its subtopics to pick from. */
    public static class TopicsPage extends Page {
        @Override
        void draw(NewTicketPagerAdapter adapter) {
            for (HelpdeskTopic topic : adapter.topics) {
                text(inLanguage(topic.getText(), language()), true);
                // A topic without a subtopic list shows only its heading.
                if (topic.getSubtopics() == null) continue;
                for (HelpdeskSubtopic subtopic : topic.getSubtopics()) {
                    TextView row = text(inLanguage(subtopic.getSubText(), language()), false);
                    // Subtopics are indented under their topic, and a tap goes to the activity,
                    // which decides what follows.
                    row.setPadding(dp(16), dp(8), 0, dp(8));
                    row.setOnClickListener(v -> {
                        SoundPlayer.playClick();
                        NewTicketActivity screen = screen();
                        if (screen != null) screen.selectSubtopic(topic, subtopic);
                    });
                }
            }
        }
    }

    /** Page 1: the transaction the ticket is about, when one is known; or go on without one. */
    public static class TransactionPage extends Page {
        @Override
        void draw(NewTicketPagerAdapter adapter) {
            NewTicketActivity screen = screen();
            HelpDeskTransaction transaction = adapter.transaction;
            // With no transaction only a notice is shown; Next is added either way so the user can
            // go on.
            if (transaction == null) {
                text(getString(R.string.no_transactions), false);
            } else {
                text(getString(R.string.transaction_details), true);
                TextView row = text(transactionText(transaction), false);
                row.setOnClickListener(v -> {
                    // The tap only reports the transaction; the adapter changes only if the
                    // activity then calls setTransaction.
                    if (screen != null) screen.onTransactionSelected(transaction);
                });
            }
            // Next tells the activity the step was skipped and moves the pager to the form itself.
            button(R.string.next, v -> {
                if (screen == null) return;
                screen.onTournamentListSkipped();
                screen.viewPager.setCurrentItem(FORM);
            });
        }
    }

    /** Page 2: the ticket form. */
    public static class FormPage extends Page {
        /**
         * Each draw builds a new EditText, so the typed text is kept here across renders.
         */
        private String description = "";
        private EditText input;

        @Override
        void draw(NewTicketPagerAdapter adapter) {
            // Copies text out of the previous field first; without this, any setter's redraw would
            // wipe what the user typed.
            if (input != null) description = input.getText().toString();
            String language = language();
            if (adapter.selectedSubtopic != null) {
                text(inLanguage(adapter.selectedSubtopic.getSubText(), language), true);
                String info = inLanguage(adapter.selectedSubtopic.getInfoText(), language);
                if (!info.isEmpty()) text(info, false);
            }
            if (adapter.transaction != null) text(transactionText(adapter.transaction), false);
            // One row per attachment id, in the order added.
            for (String id : adapter.attachmentIds) text("\uD83D\uDCCE " + id, false);
            input = new EditText(requireContext());
            input.setMinLines(4);
            input.setText(description);
            input.setHint(R.string.invalid_ticket_query);
            content.addView(input);
            // Local copy for the click handler, since input is replaced on the next draw.
            EditText typed = input;
            button(R.string.confirm, v -> {
                description = typed.getText().toString().trim();
                NewTicketActivity screen = screen();
                if (screen == null) return;
                // Submitting needs a chosen subtopic and a non-blank trimmed description;
                // otherwise a short toast appears and nothing is sent.
                if (adapter.selectedSubtopic == null || TextUtils.isEmpty(description)) {
                    Toast.makeText(requireContext(), R.string.invalid_ticket_query, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A copy of the ids is passed, so later changes to the adapter's list do not reach
                // the submitted ticket.
                screen.submitTicket(description, new ArrayList<>(adapter.attachmentIds));
            });
        }
    }

    /**
     * "#" and the id, then the game name and description when present; e.g. tid 42 with game
     * "Chess" and no description gives "#42  Chess".
     */
    static String transactionText(HelpDeskTransaction transaction) {
        StringBuilder text = new StringBuilder("#").append(transaction.getTid());
        if (!TextUtils.isEmpty(transaction.getGameName())) text.append("  ").append(transaction.getGameName());
        if (!TextUtils.isEmpty(transaction.getDescription())) text.append("\n").append(transaction.getDescription());
        return text.toString();
    }
}
