package in.cyritro.core;

import unnamed.uq;

/**
 * Every subclass must supply its own startCountdown.
 */
public abstract class CountdownSuperActivity<T extends uq> extends BaseActivityKotlin<T> {
    public abstract void startCountdown();
}
