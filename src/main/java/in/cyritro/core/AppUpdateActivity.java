/*
 * Activity subclass whose layout resource is 0 and whose skipUpdate does nothing.
 */
package in.cyritro.core;

public class AppUpdateActivity extends BaseActivityCompat {

    @Override
    public int getLayoutResource() {
        return 0;
    }

    public void skipUpdate(){

    }

}
