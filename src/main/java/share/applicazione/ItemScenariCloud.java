/*
 * Pairs a cloud panel's id with that panel's scenario list, storing the list reference given to
 * the constructor.
 */
package share.applicazione;

import java.util.ArrayList;

/**
 * The scenarios of one cloud panel.
 */
public class ItemScenariCloud {

	public int Id_centrale;
	public ArrayList<ItemScenarioCloud> ArrayScenari;

	public ItemScenariCloud(int Id_centrale, ArrayList<ItemScenarioCloud> ArrayScenari) {
		this.Id_centrale = Id_centrale;
		this.ArrayScenari = ArrayScenari;
	}
}
