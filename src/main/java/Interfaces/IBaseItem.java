/*
 * Contract for items that expose a name and an information string.
 */
package Interfaces;

public interface IBaseItem {
    String getName();

    String getInformation();
}
