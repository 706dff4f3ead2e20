/*
 * Forms English plurals with suffix rules and keeps all-caps words in capitals.
 */
package inflection

/**
 * English plurals of the option labels that search descriptions list ("Condo" -> "Condos",
 * "Single Family" -> "Single Families", "Ranch" -> "Ranches"); the last word of a label is the one
 * made plural.
 */
object Pluralizer {

    private val sibilantEndings = listOf("s", "x", "z", "ch", "sh")

    @JvmStatic
    fun pluralize(word: String): String {
        // Blank words, and words that end in a non-letter such as a digit, come back unchanged.
        if (word.isBlank() || !word.last().isLetter())
            return word
        val lower = word.lowercase()
        // All-caps means longer than one character with no lowercase letter, so "CONDO" becomes
        // "CONDOS".
        val upper = word.length > 1 && word.none { it.isLowerCase() }
        val suffix = when {
            // A consonant before the final y turns the y into ies ("Family" to "Families") and
            // returns at once. A vowel before it, as in "Day", just adds s.
            lower.endsWith("y") && lower.length > 1 && lower[lower.length - 2] !in "aeiou" ->
                return word.dropLast(1) + (if (upper) "IES" else "ies")
            sibilantEndings.any { lower.endsWith(it) } -> "es"
            else -> "s"
        }
        return word + (if (upper) suffix.uppercase() else suffix)
    }
}
