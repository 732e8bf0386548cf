/*
 * Wraps another exception as its cause, under a fixed message.
 */
package eu.dorrolix.app.core

class EngineCrashedException(cause: Exception) :
    Exception("Engine nicht verfügbar", cause)
