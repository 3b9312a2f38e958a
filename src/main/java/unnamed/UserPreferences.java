package unnamed;

/** The persisted user store under another name: see UserSession2. */
public final class UserPreferences extends UserSession2 {
    private UserPreferences() {
    }
}
