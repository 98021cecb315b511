/*
 * Pairs a cloud panel's number with the list of its areas; the constructor keeps the given list
 * itself.
 */
package share.applicazione;

import java.util.ArrayList;

/**
 * The areas of one cloud panel.
 */
public class ItemAreeCentraliCloud {

	public int IdCentrale;
	public ArrayList<ItemAreeCloud> ArrayAree;

	public ItemAreeCentraliCloud(int IdCentrale, ArrayList<ItemAreeCloud> ArrayAree) {
		this.IdCentrale = IdCentrale;
		this.ArrayAree = ArrayAree;
	}
}
