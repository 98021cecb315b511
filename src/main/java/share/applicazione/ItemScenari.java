package share.applicazione;

/**
 * One scenario row; Stato 1 = the active scenario.
 */
public class ItemScenari {

	public int numeroScenario;
	public String scenario;
	public int Stato;

	public ItemScenari(int numeroScenario, String scenario, int Stato) {
		this.numeroScenario = numeroScenario;
		this.scenario = scenario;
		this.Stato = Stato;
	}
}
