/*
 * LinearLayoutManager that catches IndexOutOfBoundsException thrown during child layout and logs
 * it, so that layout pass is abandoned instead of crashing the app; any other exception still
 * propagates.
 */
package in.cyritro.core.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.ErrorLogger;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ErrorLogger.logException(e);
            ErrorLogger.log("IndexOutOfBoundsException in RecyclerView happens");
        }
    }
}
