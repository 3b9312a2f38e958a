package in.cyritro.core;

/** The profile screen: everything is BaseProfileActivity's. */
public class ProfileActivity extends BaseProfileActivity {
}
