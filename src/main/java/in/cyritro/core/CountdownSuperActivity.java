/*
 * Abstract base for view-binding activities; subclasses must implement startCountdown.
 */
package in.cyritro.core;

import androidx.viewbinding.ViewBinding;

public abstract class CountdownSuperActivity<T extends ViewBinding> extends BaseActivityKotlin<T> {
    public abstract void startCountdown();
}
