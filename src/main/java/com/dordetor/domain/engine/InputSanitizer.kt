package com.dordetor.domain.engine

/**
 * Client-side input sanitizer. Strips control characters, HTML tags,
 * script patterns, and surrounding whitespace before data enters the system.
 */
object InputSanitizer {

    /** Regex matching HTML tags like <script>, <img onerror=...>, etc. */
    private val HTML_TAG_REGEX = Regex("<[^>]*>", RegexOption.IGNORE_CASE)

    /** Common script injection patterns */
    private val SCRIPT_PATTERN_REGEX = Regex(
        "(?i)(javascript:|onerror=|onload=|eval\\(|expression\\()",
        RegexOption.IGNORE_CASE
    )

    /** ASCII control characters (except \n, \r, \t which may be valid in text) */
    private val CONTROL_CHARS_REGEX = Regex("[\\p{Cntrl}&&[^\r\n\t]]")

    /** SQL-style comment markers and semicolons */
    private val SQL_COMMENT_REGEX = Regex("(--|/\\*|\\*/|;)", RegexOption.IGNORE_CASE)

    /**
     * General text sanitization: strips control chars, HTML, scripts.
     *
     * @param input Raw user input
     * @param maxLength Maximum allowed length after sanitization
     * @return Sanitized text
     */
    fun sanitizeText(input: String?, maxLength: Int = 500): String {
        // Null, empty and whitespace-only input all yield an empty string, never null.
        if (input.isNullOrBlank()) return ""
        // Tags are stripped before script patterns, and the length cap runs after trimming, then
        // trims again so a cut never leaves trailing spaces.
        return input
            .replace("\u0000", "")                   // null bytes
            .replace(CONTROL_CHARS_REGEX, "")        // control chars (preserving newlines)
            .replace(HTML_TAG_REGEX, "")             // HTML tags
            .replace(SCRIPT_PATTERN_REGEX, "")       // script patterns
            .trim()
            .let { if (it.length > maxLength) it.substring(0, maxLength).trim() else it }
    }

    /**
     * Sanitize player/team names. Applies the general text sanitization
     * and additionally removes SQL comment sequences.
     *
     * @param name Raw name input
     * @param maxLength Maximum allowed length
     * @return Sanitized name
     */
    fun sanitizeName(name: String?, maxLength: Int = 100): String {
        if (name.isNullOrBlank()) return ""
        // SQL markers are removed after the length cap, so the result can be shorter than
        // maxLength.
        return sanitizeText(name, maxLength)
            .replace(SQL_COMMENT_REGEX, "")           // SQL comment markers
            .trim()
    }

    /**
     * Sanitize jersey number input. Keeps only letters and digits,
     * at most 4 characters (e.g. "21A").
     *
     * @param number Raw jersey number string
     * @return Sanitized jersey number
     */
    fun sanitizeJerseyNumber(number: String?): String {
        if (number.isNullOrBlank()) return ""
        // Filtering runs before the cap, so " #21-A " keeps "21A".
        return number.filter { it.isLetterOrDigit() }.take(4)
    }

    /**
     * Sanitize email addresses. Strips null bytes and control characters.
     *
     * @param email Raw email input
     * @return Sanitized email
     */
    fun sanitizeEmail(email: String?): String {
        if (email.isNullOrBlank()) return ""
        return email
            .replace("\u0000", "")
            .replace(CONTROL_CHARS_REGEX, "")
            .trim()
            .let { raw ->
                // Lowercase only when it looks like an address; otherwise just cap the length
                if (raw.contains('@') && raw.contains('.') && raw.length <= 120) {
                    raw.lowercase()
                } else {
                    // Reached when over 120 chars or lacking '@' or '.'; cut to 120 chars with
                    // case unchanged.
                    raw.take(120)
                }
            }
    }

    /**
     * Sanitize phone numbers. Keeps only digits and + - ( ) space . characters.
     *
     * @param phone Raw phone input
     * @return Sanitized phone
     */
    fun sanitizePhone(phone: String?): String {
        if (phone.isNullOrBlank()) return ""
        // Trim runs before the 30-char cap, so a cut can still end in a space.
        return phone
            .filter { it.isDigit() || it == '+' || it == '-' || it == '(' || it == ')' || it == ' ' || it == '.' }
            .trim()
            .take(30)
    }

    /**
     * Sanitize a team abbreviation to uppercase letters and digits.
     *
     * @param abbr Raw abbreviation
     * @param maxChars Maximum allowed characters
     * @return Uppercase sanitized abbreviation
     */
    fun sanitizeAbbreviation(abbr: String?, maxChars: Int = 3): String {
        if (abbr.isNullOrBlank()) return ""
        // Uppercasing precedes the cap because it can lengthen text: "ß" becomes "SS".
        return abbr
            .filter { it.isLetterOrDigit() }
            .uppercase()
            .take(maxChars)
    }
}
