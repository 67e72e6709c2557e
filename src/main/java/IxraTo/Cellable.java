/*
 * Contract for showing an item in a cell, with a flag marking empty cells.
 */
package IxraTo;

public interface Cellable<E> {
		void updateItem(E item, boolean empty);
}
