/*
 * Login screen that leaves both login hooks of BaseActivity_Login empty.
 */
package in.cyritro.core;

import org.json.JSONObject;

public class Activity_Login extends BaseActivity_Login {
    @Override
    public void setupLoginUi() {

    }

    @Override
    public void handleNinjaEligibility(JSONObject jsonObject) {

    }
}
