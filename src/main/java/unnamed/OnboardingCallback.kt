package unnamed

/** Told when a game's onboarding has run through its last step. */
interface OnboardingCallback {
    fun onComplete()
}
