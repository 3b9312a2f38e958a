package in.cyritro.core.utils;

import android.content.Context;

/** The tournament list's layout manager: the same as WrapContentLinearLayoutManager. */
public class CustomLayoutManager extends WrapContentLinearLayoutManager {
    public CustomLayoutManager(Context context) {
        super(context);
    }
}
