package unnamed

/** The texts and choices of the name-and-language onboarding step (Gson model). */
data class LanguageSelectionConfig(
    val title: String? = null,
    val nameFieldLabel: String? = null,
    val nameFieldHint: String? = null,
    val languageTitle: String? = null,
    val continueBtnText: String? = null,
    /** Language code picked at first ("en", "hi"). */
    val defaultLanguage: String? = null,
    val showNameField: Boolean = false,
    /** Language codes offered. */
    val languages: List<String> = emptyList()
)
