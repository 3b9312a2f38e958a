package in.cyritro.core;

/** The wallet screen: everything is BaseWalletActivity's. */
public class WalletActivity extends BaseWalletActivity {
}
