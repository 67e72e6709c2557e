/*
 * Declares an empty public class ListViewHelper with no members.
 */
package Helpers;

public class ListViewHelper {
}
