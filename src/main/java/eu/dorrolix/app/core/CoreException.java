/*
 * Checked exception that gets a fixed message, no message, or the caller's message, depending on
 * the constructor.
 */
package eu.dorrolix.app.core;

public final class CoreException extends Exception {
    public CoreException() { super("Standort nicht verfügbar"); }
    public CoreException(int i) { }
    public CoreException(String m) { super(m); }
}
