/*
 * Contract for loading a session that is identified by a byte-sized number.
 */
package Interfaces;

public interface SessionAction {
    void loadSession(byte sessionNumber);
}
