package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Enum class that represents different types of log levels.
 */
enum class LogLevel {
    /**
     * Declared from most detailed to NONE; reordering changes each ordinal and compareTo result.
     */
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    SEVERE,
    NONE,
}
