package share.applicazione;

/**
 * One scenario of a cloud panel.
 * Only the values the app reads are kept.
 */
public class ItemScenarioCloud {

	public int Id;
	public String Name;

	public ItemScenarioCloud(int Id, String Name, String AreaSet, String Icona, int Uscita) {
		this.Id = Id;
		this.Name = Name;
	}
}
