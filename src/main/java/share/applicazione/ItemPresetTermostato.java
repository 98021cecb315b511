package share.applicazione;

/**
 * One program preset of a cloud thermostat: Actvie 1 = the active one; DailySettings
 * and WeeklySettings are the hour profiles as hex text (24 and 168 bytes).
 */
public class ItemPresetTermostato {

	public int Id;
	public String Name;
	public int Actvie;
	public String DailySettings;
	public String WeeklySettings;

	public ItemPresetTermostato(int Id, String Name, int Active, String DailySettings, String WeeklySettings) {
		this.Id = Id;
		this.Name = Name;
		Actvie = Active;
		this.DailySettings = DailySettings;
		this.WeeklySettings = WeeklySettings;
	}
}
