/*
 * Contract for objects removed through a single no-argument delete call.
 */
package Interfaces;

public interface Deleted {
    void delete();
}
