package com.example.bluevpnnew.core.update

/**
 * Version thresholds and store link for app updates
 */
data class AppUpdateData(
    val minAppVersion: String = "1.0",
    val latestAppVersion: String = "1.0",
    val appLink: String = ""
) {
    companion object {
        /**
         * Compares two version strings (e.g., "1.0.5" vs "1.0.6")
         * @return negative if v1 < v2, zero if equal, positive if v1 > v2
         */
        fun compareVersions(v1: String, v2: String): Int {
            return try {
                // Parts that are not numbers are dropped, so "1.x.3" compares as "1.3".
                val parts1 = v1.split(".").mapNotNull { it.toIntOrNull() }
                val parts2 = v2.split(".").mapNotNull { it.toIntOrNull() }

                val maxLength = maxOf(parts1.size, parts2.size)

                for (i in 0 until maxLength) {
                    // Missing parts count as zero: "1.0" equals "1.0.0" and "1.0" is below
                    // "1.0.1".
                    val p1 = parts1.getOrElse(i) { 0 }
                    val p2 = parts2.getOrElse(i) { 0 }

                    when {
                        p1 < p2 -> return -1
                        p1 > p2 -> return 1
                    }
                }
                0
            } catch (e: Exception) {
                // Treating an error as equal means no update is triggered.
                0
            }
        }
    }
}
