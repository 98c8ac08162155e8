package helpers

/**
 * The app's shared helper, held by MainApp for the whole process.
 */
class SharedHelper(val kind: Int)
