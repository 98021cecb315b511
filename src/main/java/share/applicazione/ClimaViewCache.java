/*
 * Looks up child views of one row layout on demand. The image and button getters find their view
 * once and keep it in a field, while the label getter selects among three text views by an int
 * code and looks it up afresh each time.
 */
package share.applicazione;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sicurit.sicu.R;

public class ClimaViewCache {
	
	private View baseView;
    
	 private ImageView termostato = null;
	 private TextView textViewName=null;  
	 private ImageView statoAllarme = null;
	 private Button buttonShowToast = null;
	 
	 
	 
	 String daticentrale;

    public ClimaViewCache(View baseView) {
            this.baseView = baseView;
    }

    /**
     * Does not cache: textViewName is reset to null first, so every call runs a new lookup chosen
     * by result, 0 giving testotastiera, 1 giving testostato and any other value, such as 2 or -1,
     * giving testotemp.
     */
    public TextView getTextViewName(int result) {
    	 textViewName = null;
    	if (result==0){
    		if (null == textViewName) {
    			textViewName = (TextView) baseView.findViewById(R.id.testotastiera);
    			
    		}
    	}else if(result==1){
    		if (null == textViewName) {
    			textViewName = (TextView) baseView.findViewById(R.id.testostato);
    			
    		}
    	}else{
    		if (null == textViewName) {
    			textViewName = (TextView) baseView.findViewById(R.id.testotemp);
    			
    		}
    	}
            return textViewName;
    }
    
    
    /**
     * The field is named statoAllarme but holds the imgstatostagione image.
     */
    public ImageView getImageViewStatoStagione() {
        if (null == statoAllarme) {
        	statoAllarme = (ImageView) baseView.findViewById(R.id.imgstatostagione);
		
        }
        return statoAllarme;
    }
    
    public ImageView getImageTermostato() {
        if (null == termostato) {
        	termostato = (ImageView) baseView.findViewById(R.id.termostato);
		
        }
        return termostato;
    }
    
    public Button getButtonShowToast() {
        if (null == buttonShowToast) {
        	buttonShowToast = (Button) baseView.findViewById(R.id.buttdettagliclima);
	}
        return buttonShowToast;
}
    


	

}
