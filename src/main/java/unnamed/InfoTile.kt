package unnamed

/** One tile of the referral step's info widget (Gson model): a label and its icon. */
data class InfoTile(val label: String? = null, val iconUrl: String? = null)
