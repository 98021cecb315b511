package share.applicazione;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper of the app's local database. Its callers only create it (MyGcmListenerService builds one
 * as a field, before the service has its context, which the constructor therefore only stores;
 * Inserimento and Disinserimento declare one). No query is made anywhere, so the database has no
 * tables yet and is never opened.
 */
public class GestioneDB extends SQLiteOpenHelper {

	static final String NOME_DB = "notifiche.db";
	static final int VERSIONE_DB = 1;

	public GestioneDB(Context context) {
		super(context, NOME_DB, null, VERSIONE_DB);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
