package unnamed

/** An opponent found by matching: the same model as MatchPlayer (uid, un, pp, ppv1). */
typealias Player = MatchPlayer
