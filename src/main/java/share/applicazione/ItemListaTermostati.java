package share.applicazione;

/**
 * One thermostat of a cloud panel. The cloud's values arrive as text and are kept as numbers:
 * Mode 0..4, Season (0 = winter), Temperature and ManualTemperature in tenths of a degree,
 * IsOn 1 = heating/cooling on (the cloud may send it as true/false). Areas is not kept.
 */
public class ItemListaTermostati {

	public int Id;
	public String Name;
	public int Mode;
	public int ManualTemperature;
	public int IsOn;
	public int Temperature;
	public int Season;

	public ItemListaTermostati(String Id, String Name, String Areas, String Mode, String ManualTemperature, String IsOn, String Temperature, String Season) {
		this.Id = Integer.parseInt(Id);
		this.Name = Name;
		this.Mode = Integer.parseInt(Mode);
		this.ManualTemperature = Integer.parseInt(ManualTemperature);
		if (IsOn.equals("true")) {
			this.IsOn = 1;
		} else if (IsOn.equals("false")) {
			this.IsOn = 0;
		} else {
			this.IsOn = Integer.parseInt(IsOn);
		}
		this.Temperature = Integer.parseInt(Temperature);
		this.Season = Integer.parseInt(Season);
	}
}
