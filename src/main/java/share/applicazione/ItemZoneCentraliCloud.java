package share.applicazione;

import java.util.ArrayList;

/**
 * The zones (or outputs) of one cloud panel.
 */
public class ItemZoneCentraliCloud {

	public int Idcentrale;
	public ArrayList<ItemZoneCloud> ArrayZone;

	public ItemZoneCentraliCloud(int Idcentrale, ArrayList<ItemZoneCloud> ArrayZone) {
		this.Idcentrale = Idcentrale;
		this.ArrayZone = ArrayZone;
	}
}
