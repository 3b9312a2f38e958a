package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The deposit screen's payment methods: a header per instrument group (quick pay, cards, UPI,
 * wallets, net banking) with its options below; a tap on a header folds or unfolds the group, a tap
 * on an option tells the listener (with the group's type as the method). The quick-pay group starts
 * unfolded, the others folded. Saved cards are not listed: paying with one needs the card flow of
 * the payment service.
 */
public class InstrumentsAdapter extends RecyclerView.Adapter<InstrumentsAdapter.RowHolder> {
    private static final int HEADER = 0;
    private static final int OPTION = 1;

    private final Context context;
    private final List<PaymentOptions.PaymentGroup> groups = new ArrayList<>();
    private final PaymentMethodListener listener;
    private final Set<Integer> unfolded = new HashSet<>();
    /** The rows shown: a group index, or a group and option index. */
    private final List<int[]> rows = new ArrayList<>();

    public InstrumentsAdapter(Context context, PaymentOptions instruments, PaymentMethodListener listener,
                              ArrayList<SavedCard> cards) {
        this.context = context;
        this.listener = listener;
        if (instruments != null && instruments.getPaymentInstruments() != null) {
            groups.addAll(instruments.getPaymentInstruments());
        }
        for (int i = 0; i < groups.size(); i++) {
            if ("quick".equalsIgnoreCase(groups.get(i).getType())) unfolded.add(i);
        }
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        for (int g = 0; g < groups.size(); g++) {
            rows.add(new int[]{g});
            List<PaymentOptions.PaymentGroup.PaymentOption> options = groups.get(g).getOptions();
            if (unfolded.contains(g) && options != null) {
                for (int o = 0; o < options.size(); o++) rows.add(new int[]{g, o});
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).length == 1 ? HEADER : OPTION;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setPadding(viewType == HEADER ? pad : pad * 2, pad, pad, pad);
        if (viewType == HEADER) row.setTypeface(row.getTypeface(), Typeface.BOLD);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        int[] row = rows.get(position);
        PaymentOptions.PaymentGroup group = groups.get(row[0]);
        if (row.length == 1) {
            holder.text.setText(group.getTitle());
            holder.text.setOnClickListener(v -> {
                if (!unfolded.remove(row[0])) unfolded.add(row[0]);
                buildRows();
                notifyDataSetChanged();
            });
        } else {
            PaymentOptions.PaymentGroup.PaymentOption option = group.getOptions().get(row[1]);
            holder.text.setText(option.getName());
            holder.text.setOnClickListener(v -> {
                if (listener != null) listener.onPaymentMethodSelected(option, group.getType());
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
