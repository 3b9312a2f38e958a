/*
 * Builds the sheet's views in code: a title, a scrolling column of check boxes for the quick
 * filters of the game named in the arguments, and Clear and Apply buttons. The codes given through
 * setSelectedCodes decide which boxes start checked, and ticking a box changes only a working
 * copy. Either button closes the sheet, then passes a list to the callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import in.cyritro.core.utils.Constants;

/**
 * The tournament filter sheet: the game's filters (argument "gameName") as check boxes, the ones
 * already applied checked. Apply hands the checked filters to the callback; Clear hands an empty
 * list (back to the default filters).
 */
public class FilterSheet extends BottomSheetDialogFragment {
    /** Gets the filters chosen in the sheet. */
    public interface Callback {
        void onFiltersChosen(ArrayList<QuickFilter> filters);
    }

    private Callback callback;
    private final Set<String> selectedCodes = new LinkedHashSet<>();

    /**
     * Lets the system recreate the fragment, which needs a public no-argument constructor.
     */
    public FilterSheet() {
    }

    public FilterSheet(Callback callback) {
        this.callback = callback;
    }

    /** A sheet that the system makes again (after a rotation) has lost its callback, so it closes. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null && savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * Must be called before the view is created, since onCreateView copies these codes once; null
     * clears them.
     */
    public void setSelectedCodes(List<String> codes) {
        selectedCodes.clear();
        if (codes != null) {
            selectedCodes.addAll(codes);
        }
    }

    /**
     * Any failure gives an empty list: no gameName argument, no config for the game, no tournament
     * filters, or a name that is not a GAME_NAME constant. valueOf rejects such a name with
     * IllegalArgumentException, which is also logged.
     */
    private List<QuickFilter> filters() {
        String game = getArguments() != null ? getArguments().getString("gameName") : null;
        if (game == null) {
            return new ArrayList<>();
        }
        try {
            GameInfo info = GameConfigManager.INSTANCE.getConfig(Constants.GAME_NAME.valueOf(game));
            if (info == null || info.getTournamentFilters() == null) {
                return new ArrayList<>();
            }
            // Only the quick-filter group of the game's tournament filters is offered.
            List<QuickFilter> list = info.getTournamentFilters().getFilters(QuickFilter.QUICK_FILTER);
            return list != null ? list : new ArrayList<>();
        } catch (IllegalArgumentException e) {
            ErrorLogger.logException(e);
            return new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context c = inflater.getContext();
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(c);
        title.setText("Filters");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        root.addView(title);

        LinearLayout list = new LinearLayout(c);
        list.setOrientation(LinearLayout.VERTICAL);
        final List<QuickFilter> filters = filters();
        // A copy, so ticking boxes and then dismissing the sheet leaves selectedCodes as it was.
        final Set<String> checked = new LinkedHashSet<>(selectedCodes);
        for (QuickFilter filter : filters) {
            CheckBox box = new CheckBox(c);
            box.setText(FilterAdapter.labelOf(filter));
            box.setTextColor(Color.BLACK);
            // Filters are matched by code, so two filters sharing a code tick and untick together
            // in the working set.
            box.setChecked(checked.contains(filter.code));
            box.setOnCheckedChangeListener((b, isChecked) -> {
                if (isChecked) {
                    checked.add(filter.code);
                } else {
                    checked.remove(filter.code);
                }
            });
            list.addView(box);
        }
        ScrollView scroll = new ScrollView(c);
        scroll.addView(list);
        // Zero height with weight 1 lets the list take the space left over, keeping the buttons
        // visible under a long list.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button clear = new Button(c);
        clear.setText("Clear");
        clear.setOnClickListener(v -> deliver(new ArrayList<>()));
        Button apply = new Button(c);
        apply.setText("Apply");
        apply.setOnClickListener(v -> {
            // The chosen list follows the game's filter order, not the order the boxes were
            // ticked, and it drops saved codes the game no longer offers.
            ArrayList<QuickFilter> chosen = new ArrayList<>();
            for (QuickFilter f : filters) {
                if (checked.contains(f.code)) {
                    chosen.add(f);
                }
            }
            deliver(chosen);
        });
        buttons.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(apply, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }

    private void deliver(ArrayList<QuickFilter> chosen) {
        // The sheet is dismissed before the callback runs; without a callback the choice is
        // dropped.
        dismiss();
        if (callback != null) {
            callback.onFiltersChosen(chosen);
        }
    }
}
