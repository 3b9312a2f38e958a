package unnamed

/** The suggested-tournament reply under another name: the same model as TournamentCards. */
typealias TournamentCardsResponse = TournamentCards
