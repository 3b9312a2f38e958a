package `in`.cyritro.core

/** Ninja's countdown screen is the Turbo one (same extras ltid, cgrid, np; it opens the playing screen of the tournament's game). */
typealias ActivityCountdownNinja = ActivityCountdownTurbo
