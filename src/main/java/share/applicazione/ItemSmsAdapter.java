/*
 * Binds a list of saved SMS commands to rows that each show a description and three buttons: send,
 * delete and modify. A left swipe or long press stores one row index in DELETE_POS, and getView
 * then shows delete and modify on that row and hides send; every other row shows only send. Send
 * reads the stored text and phone number from the preferences file of the selected centrale. It
 * asks in chained dialogs for a missing number or user code, lets the user edit the final text,
 * and hands it to taskComando, which opens the messaging app. Delete and modify write to the same
 * preferences file and to the shared item list, then refresh.
 */
package share.applicazione;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sicurit.sicu.R;

import java.util.List;

public class ItemSmsAdapter extends ArrayAdapter<ItemSms> {
    byte lann;
    String comexe = "";
    /**
     * Per-centrale store of saved SMS texts and the "num_nexus" number. It is reassigned on every
     * send click from the currently selected centrale.
     */
    SharedPreferences sms_salvati;
    SharedPreferences mypref;
    /**
     * Name of the per-centrale preferences file: "Dati" when the selected centrale is "0",
     * otherwise "Dati" followed by its number. It is recomputed on each send, modify and delete.
     */
    String daticentrale;

    /**
     * Sentinel for DELETE_POS meaning that no row currently shows its delete and modify buttons.
     */
    private final int INVALID = -1;
    /**
     * Index of the single row in action mode. A left swipe or long press sets it; it is cleared by
     * a right swipe on that row, by delete, and by either button of the modify dialog.
     */
    protected int DELETE_POS = INVALID;

    Typeface tf;
    Context myContext;
    public String titoloCodice;
    public String testoCodice;
    public String codiceerrato;
    public String executed;
    public String onbutton;
    public String deletebutton;
    public String modificabutton;
    public String caricamento;
    public String ok;
    glob appState; //dati generali applicazione
    public String titolonumero;
    public String titolonexus;
    Comm mycomm;
    private LayoutInflater inflater;
    private int resource;
    /**
     * The same list handed to ArrayAdapter. getView reads it directly, and deleteItem and the
     * modify dialog change it before calling notifyDataSetChanged.
     */
    List<ItemSms> nuovoms;

    public ItemSmsAdapter(Context context, int resource, List<ItemSms> actors) {
        super(context, resource, actors);
        nuovoms = actors;
        this.resource = resource;
        inflater = LayoutInflater.from(context);
        myContext = context;
        // The font is loaded once per adapter from the app assets and reused for the text and
        // buttons of every row.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/DINRoundPro.otf");

        // Labels are resolved once here so getView does not look them up again for each row.
        comexe = context.getString(R.string.com_exe);
        titoloCodice = context.getString(R.string.coduten);
        testoCodice = context.getString(R.string.testocod);
        codiceerrato = context.getString(R.string.codiceerrato);
        executed = context.getString(R.string.com_exe);
        onbutton = context.getString(R.string.invia);
        deletebutton = context.getString(R.string.eliminasms);
        modificabutton = context.getString(R.string.modifica);
        caricamento = context.getString(R.string.caricamento);
        ok = context.getString(R.string.ok);


        //per la personalizzazione versione hesa:
        appState = ((glob) context.getApplicationContext());
        // Three-way choice: the HESA and SICURIT customisations get their own phone-number and
        // nexus prompts, and any other value falls back to the generic strings.
        if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
            titolonumero = context.getString(R.string.NumeroHesa);
        } else if (Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
            titolonumero = context.getString(R.string.NumeroSicurit);
        } else
            titolonumero = context.getString(R.string.Numero);

        if (Config.Tipo_personalizzazione == appState.CLIENTI_HESA) {
            titolonexus = context.getString(R.string.NexusHesa);
        } else if (Config.Tipo_personalizzazione == appState.CLIENTI_SICURIT) {
            titolonexus = context.getString(R.string.NexusSicurit);
        } else
            titolonexus = context.getString(R.string.nexus);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Item for this row. Its numeroSms is the key suffix under which its text and description
        // are stored in the preferences file.
        final ItemSms itemSms = nuovoms.get(position);

        SmsViewCache cache;

        // View-holder pattern: a new row is inflated and its child views are cached in the tag,
        // while a recycled row reuses that cache. Every property below must therefore be set on
        // each call, not only when the row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(resource, null);
            cache = new SmsViewCache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (SmsViewCache) convertView.getTag();
        }

        // Row text is the item's sms description, drawn in the asset font.
        TextView textView = cache.getTextViewName();
        textView.setText(itemSms.sms);
        textView.setTypeface(tf);

        // Configure button
        Button buttonShowToast = cache.getButtonShowToast();
        buttonShowToast.setTypeface(tf);
        buttonShowToast.setText(onbutton);
        buttonShowToast.setBackgroundColor(myContext.getResources().getColor(R.color.sms));
        // The tag carries the item number so the click handler can read it from the clicked view.
        // It must render as an integer for Integer.valueOf below.
        buttonShowToast.setTag(itemSms.numeroSms);

        buttonShowToast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Item number taken from the tag set when the row was bound.
                int SmsNumber = Integer.valueOf(v.getTag().toString());

                // The selected centrale is read on each click, so a change of selection is picked
                // up. The value must be a numeric string: "0" maps to "Dati" and "SMS_SALVA0",
                // while "2" maps to "Dati2" and "SMS_SALVA2".
                String codicecentrale = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE).getString("centrale", "0");
                if (codicecentrale.equals("0")) {
                    daticentrale = "Dati";

                } else {
                    int iSceltaCentrale = Integer.parseInt(codicecentrale);
                    daticentrale = "Dati" + iSceltaCentrale;
                }

                int iSceltaCentrale = Integer.parseInt(codicecentrale);

                mypref = getContext().getSharedPreferences(daticentrale, Context.MODE_PRIVATE);

                sms_salvati = getContext().getSharedPreferences("SMS_SALVA" + iSceltaCentrale, Context.MODE_PRIVATE);
                // Holds the number, text and user code across the chain of dialogs. The anonymous
                // listeners capture it as final and fill in the missing fields.
                final stSmsDettaglio myd = new stSmsDettaglio();
                // Stored text is under "Testo" plus the item number, so item 3 reads "Testo3". An
                // absent key gives an empty message.
                myd.Messaggio = sms_salvati.getString("Testo" + SmsNumber, "");

                // One phone number per centrale, shared by all of its saved SMS. It is empty when
                // none was saved.
                myd.Numero = sms_salvati.getString("num_nexus", "");

                // Type 0 takes the user code stored in this centrale's own preferences. Any other
                // type asks appState for the cloud code of its current centrale.
                if (mypref.getInt("Type", 0) == 0)
                    myd.CodiceUtente = mypref.getString("CodUtente", "");
                else
                    myd.CodiceUtente = appState.getCodiceUtenteCloud(appState.getCentrale());


                // No stored number, so ask for one first. The flow is: number, then user code if
                // it is still empty, then an editable preview, then send. The entered number is
                // used for this send only and is not saved.
                if ((myd.Numero.equals("")) || (myd.Numero == null)) {
                    // apro popup per il numero

                    final EditText input = new EditText(getContext());

                    // The phone input type brings up the dialer-style keyboard.
                    input.setInputType(InputType.TYPE_CLASS_PHONE);


                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getContext());


                    // The prompt text depends on the customisation chosen in the constructor.
                    alert.setMessage(titolonumero);

                    alert.setView(input);
                    alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();

                                }
                            });
                    alert.setPositiveButton(ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    myd.Numero = input.getText().toString();
                                    // An empty number ends the flow silently once the dialog
                                    // closes.
                                    if (!myd.Numero.equals("")) {

                                        // Repeats the code-then-preview steps of the stored-number
                                        // path below, now using the number just entered.
                                        if ("".equals(myd.CodiceUtente)) {
                                            // apro popup per il codice
                                            final EditText input = new EditText(
                                                    getContext());

                                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            // Numeric keypad with masked characters, because this
                                            // field takes a user code.
                                            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                                @Override
                                                public void onFocusChange(View v,
                                                                          boolean hasFocus) {

                                                    // Runs on every focus change, whether focus is
                                                    // gained or lost. It toggles the soft keyboard with
                                                    // SHOW_FORCED so the keyboard appears when the
                                                    // dialog field takes focus.
                                                    InputMethodManager imm = (InputMethodManager) v.getContext()
                                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                                }
                                            });
                                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                                    getContext());


                                            alert.setTitle(titoloCodice);
                                            alert.setMessage(testoCodice);

                                            alert.setView(input);
                                            alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int whichButton) {
                                                            dialog.cancel();

                                                        }
                                                    });

                                            alert.setPositiveButton(ok,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int whichButton) {

                                                            // Drop focus and hide the keyboard before the next
                                                            // dialog opens.
                                                            input.clearFocus();

                                                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                                                            // Codes shorter than four characters are rejected
                                                            // with a toast and the flow stops. For example,
                                                            // "123" fails while "1234" continues to the preview.
                                                            if (input.length() < 4) {
                                                                Toast.makeText(getContext(), getContext().getString(R.string.codiceerrato),
                                                                        Toast.LENGTH_SHORT).show();

                                                            } else {

                                                                myd.CodiceUtente = input.getText()
                                                                        .toString();

                                                                final EditText edittext = new EditText(
                                                                        getContext());


                                                                AlertDialog.Builder alert2 = new AlertDialog.Builder(
                                                                        getContext());

                                                                alert2.setTitle(R.string.invia);
                                                                // The preview text is the code, a space and the
                                                                // stored message, so code "1234" with message "ARM"
                                                                // gives "1234 ARM". Whatever the user leaves in this
                                                                // field becomes the SMS body.
                                                                edittext.setText(myd.CodiceUtente + " " + myd.Messaggio);
                                                                alert2.setView(edittext);
                                                                alert2.setNegativeButton(getContext().getString(R.string.labelannulla),
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog,
                                                                                                int whichButton) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                                alert2.setPositiveButton(R.string.invia,
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog,
                                                                                                int whichButton) {
                                                                                myd.Messaggio = edittext.getText().toString();
                                                                                // Hand the completed details to the background task,
                                                                                // which opens the messaging app.
                                                                                new taskComando().execute(myd);
                                                                            }
                                                                        });

                                                                alert2.show();
                                                            }
                                                        }
                                                    });

                                            alert.show();
                                        } else {
                                            final EditText edittext = new EditText(
                                                    getContext());
                                            // The code is already known, so the flow goes straight
                                            // to the editable preview.
                                            edittext.setInputType(InputType.TYPE_CLASS_TEXT);


                                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                                    getContext());

                                            alert.setTitle(R.string.invia);
                                            edittext.setText(myd.CodiceUtente + " " + myd.Messaggio);
                                            alert.setView(edittext);
                                            alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int whichButton) {
                                                            // Both buttons of this preview hide the keyboard
                                                            // explicitly before the dialog goes away.
                                                            edittext.clearFocus();

                                                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

                                                            dialog.cancel();
                                                        }
                                                    });
                                            alert.setPositiveButton(R.string.invia,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int whichButton) {
                                                            edittext.clearFocus();

                                                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

                                                            myd.Messaggio = edittext.getText().toString();
                                                            new taskComando().execute(myd);
                                                        }
                                                    });

                                            alert.show();
                                        }
                                    }


                                }
                            });
                    alert.show();
                } else {


                    // The number is already stored, so only the user code may still be missing.
                    if ("".equals(myd.CodiceUtente)) {
                        // apro popup per il codice
                        final EditText input = new EditText(getContext());

                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {

                                InputMethodManager imm = (InputMethodManager) v.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        });
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());


                        alert.setTitle(titoloCodice);
                        alert.setMessage(testoCodice);

                        alert.setView(input);
                        alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();

                                    }
                                });


                        alert.setPositiveButton(ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                        // Same four-character minimum as in the first branch. A
                                        // shorter code shows the error toast and ends the flow.
                                        if (input.length() < 4) {
                                            Toast.makeText(getContext(), getContext().getString(R.string.codiceerrato),
                                                    Toast.LENGTH_SHORT).show();

                                        } else {

                                            myd.CodiceUtente = input.getText()
                                                    .toString();


                                            final EditText edittext = new EditText(getContext());


                                            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                                            alert.setTitle(R.string.invia);
                                            edittext.setText(myd.CodiceUtente + " " + myd.Messaggio);
                                            alert.setView(edittext);
                                            alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int whichButton) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            alert.setPositiveButton(R.string.invia,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                            int whichButton) {
                                                            myd.Messaggio = edittext.getText().toString();
                                                            new taskComando().execute(myd);
                                                        }
                                                    });

                                            alert.show();
                                        }
                                    }
                                });

                        alert.show();
                    } else {
                        // Number and code are both known, so the flow goes directly to the
                        // editable preview and send.
                        final EditText edittext = new EditText(getContext());


                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                        alert.setTitle(R.string.invia);
                        edittext.setText(myd.CodiceUtente + " " + myd.Messaggio);
                        alert.setView(edittext);
                        alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                        alert.setPositiveButton(R.string.invia,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        myd.Messaggio = edittext.getText().toString();
                                        new taskComando().execute(myd);
                                    }
                                });

                        alert.show();
                    }
                }
            }
        });

        // Configure button
        Button buttonDelete = cache.getButtonDelete();

        buttonDelete.setTypeface(tf);
        buttonDelete.setText(deletebutton);
        buttonDelete.setBackgroundColor(myContext.getResources().getColor(R.color.elimina));
        // The delete handler below uses the position captured for this binding, not this tag.
        buttonDelete.setTag(itemSms.numeroSms);

        buttonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation. Only the positive button deletes; cancel leaves the list
                // and DELETE_POS unchanged.
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getContext());

                alert.setTitle(getContext().getString(R.string.delete) + "?");

                alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Canceled.
                                dialog.cancel();
                            }
                        });


                alert.setPositiveButton(ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // position is the index this row had when getView last bound it.
                                // deleteItem refreshes the list, which rebinds each visible row
                                // with its new position.
                                deleteItem(position);
                            }
                        });
                alert.show();
            }
        });


        // Configure button
        Button buttonModify = cache.getButtonModify();
        buttonModify.setTypeface(tf);
        buttonModify.setText(modificabutton);
        buttonModify.setBackgroundColor(myContext.getResources().getColor(R.color.color_grey));
        buttonModify.setTag(itemSms.numeroSms);

        buttonModify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Create dialog
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // The field starts with the current description so the user edits it rather than
                // retyping it.
                input.setText(itemSms.sms);//a default scrivo la vecchia descrizione.

                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle(modificabutton);

                alert.setView(input);

                // Either button ends action mode for this row. Both reset DELETE_POS and refresh,
                // which brings the send button back.
                alert.setNegativeButton(getContext().getString(R.string.labelannulla),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Canceled.
                                DELETE_POS = INVALID;
                                notifyDataSetChanged();
                                dialog.cancel();
                            }
                        });


                alert.setPositiveButton(ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Same centrale lookup as in the send handler. Only the
                                // "SMS_SALVA" file is written here.
                                String codicecentrale = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE).getString("centrale", "0");
                                if (codicecentrale.equals("0")) {
                                    daticentrale = "Dati";

                                } else {
                                    int iSceltaCentrale = Integer.parseInt(codicecentrale);
                                    daticentrale = "Dati" + iSceltaCentrale;
                                }

                                int iSceltaCentrale = Integer.parseInt(codicecentrale);
                                SharedPreferences sms_salvati2 = getContext().getSharedPreferences("SMS_SALVA" + iSceltaCentrale, Context.MODE_PRIVATE);
                                SharedPreferences.Editor mg = sms_salvati2.edit();
                                // Only the "Desc" key plus the item number changes; the stored
                                // "Testo" message stays as it was. The in-memory item is updated
                                // as well, so the row shows the new text without reloading.
                                mg.putString("Desc" + nuovoms.get(position).numeroSms, input.getText().toString());
                                // commit writes synchronously, so the value is stored before the
                                // list refreshes.
                                mg.commit();

                                nuovoms.get(position).sms = input.getText().toString();
                                DELETE_POS = INVALID;
                                notifyDataSetChanged();
                            }
                        });

                alert.show();
            }
        });
        // Both branches set all three visibilities because rows are recycled. INVISIBLE, not GONE,
        // keeps each button's space, so the row layout does not shift when a row enters or leaves
        // action mode.
        if (DELETE_POS == position) {

            buttonDelete.setVisibility(View.VISIBLE);
            buttonShowToast.setVisibility(View.INVISIBLE);
            buttonModify.setVisibility(View.VISIBLE);
        } else {
            buttonDelete.setVisibility(View.INVISIBLE);
            buttonShowToast.setVisibility(View.VISIBLE);
            buttonModify.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }

    /**
     * Removes the item at index from both the preferences file and the list. The stored keys are
     * overwritten with empty strings, not removed: item 5 leaves "Testo5" and "Desc5" set to "".
     * The index must be within the list, since List.get throws for an out-of-range index.
     */
    public void deleteItem(int index) {
        String codicecentrale = getContext().getSharedPreferences("Generale", Context.MODE_PRIVATE).getString("centrale", "0");
        if (codicecentrale.equals("0")) {
            daticentrale = "Dati";

        } else {
            int iSceltaCentrale = Integer.parseInt(codicecentrale);
            daticentrale = "Dati" + iSceltaCentrale;
        }

        int iSceltaCentrale = Integer.parseInt(codicecentrale);


        SharedPreferences sms_salvati2 = getContext().getSharedPreferences("SMS_SALVA" + iSceltaCentrale, Context.MODE_PRIVATE);
        SharedPreferences.Editor mg = sms_salvati2.edit();
        mg.putString("Testo" + nuovoms.get(index).numeroSms, "");
        mg.putString("Desc" + nuovoms.get(index).numeroSms, "");
        mg.commit();

        // nuovoms is the adapter's backing list, so removing from it changes what the adapter
        // shows. Resetting DELETE_POS stops the marked index from pointing at whichever row moves
        // into that slot.
        nuovoms.remove(index);
        DELETE_POS = INVALID;
        notifyDataSetChanged();
    }

    /**
     * A left swipe (isRight false) puts this row into action mode and takes it away from any other
     * row, since only one index is stored. A right swipe clears action mode only when this same
     * row holds it: with DELETE_POS at 2, a right swipe on row 4 changes nothing.
     */
    public void onSwipeItem(boolean isRight, int position) {
        if (!isRight) {
            DELETE_POS = position;
        } else {
            if (DELETE_POS == position)
                DELETE_POS = INVALID;
        }
        notifyDataSetChanged();
    }

    /**
     * Same rule as onSwipeItem, applied to a long press.
     */
    public void onKeyLongPressed(boolean isRight, int position) {
        if (!isRight) {
            DELETE_POS = position;
        } else {
            if (DELETE_POS == position)
                DELETE_POS = INVALID;
        }
        notifyDataSetChanged();
    }

    /**
     * Same rule again, for a second long-press source.
     */
    public void onKeyLongPressed2(boolean isRight, int position) {
        if (!isRight) {
            DELETE_POS = position;
        } else {
            if (DELETE_POS == position)
                DELETE_POS = INVALID;
        }
        notifyDataSetChanged();
    }

    /**
     * Runs one send behind a progress dialog. The dialog is shown before the work and dismissed
     * after it, and a generic failure toast appears when the work returns false.
     */
    class taskComando extends AsyncTask<stSmsDettaglio, String, Boolean> {

        /**
         * Created with the adapter's context when the task is constructed. An AsyncTask instance
         * can run only once, so each send creates a new task.
         */
        private ProgressDialog Dialog = new ProgressDialog(myContext);

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground.
            Dialog.setMessage(caricamento);
            Dialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Dialog.setMessage(progress[0]);
        }

        /**
         * Uses only the first argument. It builds an ACTION_VIEW intent on an "sms:" URI with the
         * number and puts the text in the "sms_body" extra, so the messaging app opens pre-filled
         * and the user sends from there. Any exception, such as no app being able to handle the
         * intent, returns false.
         */
        protected Boolean doInBackground(stSmsDettaglio... Comando) {

            try {
                stSmsDettaglio mioc = Comando[0];

                String tel, msgErrato;
                tel = mioc.Numero;
                msgErrato = "" + mioc.Messaggio;

                Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("sms:" + mioc.Numero));
                sendIntent.putExtra("sms_body", mioc.Messaggio);
                myContext.startActivity(sendIntent);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed whatever the result.
         */
        protected void onPostExecute(Boolean Res) {
            Dialog.dismiss();
            if (Res) {

                // Refresh the list after a successful hand-off.
                notifyDataSetChanged();
            } else
                Toast.makeText(getContext(),
                        getContext().getString(R.string.generic_failure),
                        Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Mutable holder passed from the dialog chain to taskComando. Its fields start null and are
     * filled from the preferences and from user input.
     */
    private class stSmsDettaglio {
        public String Numero;
        public String Messaggio;
        public String CodiceUtente;
    }


}
