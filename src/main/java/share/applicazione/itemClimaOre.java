package share.applicazione;

/**
 * One hour of a daily or weekly thermostat program: Temp is the profile byte
 * (signed), ore the hour, tastiera the keypad index (the thermostat Id on a cloud panel).
 */
public class itemClimaOre {

	public int Temp;
	public int ore;
	public int tastiera;

	public itemClimaOre(int Temp, int ore, int tastiera) {
		this.Temp = Temp;
		this.ore = ore;
		this.tastiera = tastiera;
	}
}
