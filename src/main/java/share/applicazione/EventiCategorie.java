package share.applicazione;

import java.util.Locale;

/**
 * Sorts a push's "EventCategory" into the classes the notification code knows: "Allarme"
 * (alarms and tampers), "Inserimento" (arming), "Disinserimento" (disarming), "Guasto" (faults),
 * else "Messaggio". The result names the icon, the notification channel (the same names Cloud
 * deletes when the sound changes) and the first tab of the history. The category comes either as
 * the cloud event's Category number (1 alarm, 2 fault, 0 any other event) or as a name, Italian
 * or English, in any case.
 */
public class EventiCategorie {

	public String classificazione_categoria(String categoria) {
		if (categoria == null)
			return "Messaggio";
		String c = categoria.trim().toLowerCase(Locale.ROOT);
		if (c.equals("1"))
			return "Allarme";
		if (c.equals("2"))
			return "Guasto";
		if (c.contains("allarm") || c.contains("alarm") || c.contains("sabot") || c.contains("tamper")
				|| c.contains("panic") || c.contains("rapina"))
			return "Allarme";
		// Disarming first: "disinserimento" contains "inserimento", "disarm" contains "arm".
		if (c.contains("disinser") || c.contains("disarm"))
			return "Disinserimento";
		if (c.contains("inser") || c.startsWith("arm"))
			return "Inserimento";
		if (c.contains("guast") || c.contains("fault") || c.contains("trouble"))
			return "Guasto";
		return "Messaggio";
	}
}
