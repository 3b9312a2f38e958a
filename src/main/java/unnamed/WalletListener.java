package unnamed;

/** Told when the wallet balance changed, to redraw it. */
public interface WalletListener {
    void onBalanceChanged();
}
