/*
 * Two update kinds: a forced app update and an optional one.
 */
package com.example.bluevpnnew.core.update

enum class UpdateType { FORCE, OPTIONAL }
