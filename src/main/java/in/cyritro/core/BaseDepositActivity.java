/*
 * Deposit screen host that supplies the BaseActivityKotlin base with a binding inflated from
 * ActivityDepositBinding.
 */
package in.cyritro.core;

import android.view.LayoutInflater;

import unnamed.ActivityDepositBinding;

public class BaseDepositActivity extends BaseActivityKotlin<ActivityDepositBinding> {

    @Override
    public ActivityDepositBinding inflateBinding(LayoutInflater inflater){
        return ActivityDepositBinding.inflate(inflater);
    }

}
