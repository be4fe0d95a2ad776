/*
 * Shows a dialog with a single text field for a file name. setNameToSave prefills the field, and
 * the accept button passes a non-empty name to the OnSaveAsDialog registered through
 * setOnSaveDialog before closing. Cancel or Back close the dialog without notifying anyone.
 */
package com.galsanix.customdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galsanix.nonologic.R;

public class SaveAsDialog extends Dialog {

	/**
	 * Set through setOnSaveDialog; accepting a non-empty name calls it directly, so it has to be
	 * registered before the user can press accept.
	 */
	private OnSaveAsDialog onSaveAsDialog;
	private EditText editTextSaveAs;
	
	public SaveAsDialog(Context context) {
		super(context);
		setContentView(R.layout.save_as_dialog);
		setTitle(R.string.save_as);
		editTextSaveAs = (EditText)findViewById(R.id.edicion_dialogo);
		
		//Inicializacion de los elementos de la interfaz
		Button boton_aceptar = (Button)findViewById(R.id.boton_aceptar_dialogo);
		Button boton_cancelar = (Button)findViewById(R.id.boton_cancelar_dialogo);
		
		OnClickManager manejadorOnClick = new OnClickManager();
		
		boton_aceptar.setOnClickListener(manejadorOnClick);
		boton_cancelar.setOnClickListener(manejadorOnClick);
		
		// Que se cierre con el botón BACK
		setCancelable(true);
	}

	public void setNameToSave(String fileName){
		editTextSaveAs.setText( fileName );
		// Selecting the whole suggested name lets the first keystroke replace it.
		editTextSaveAs.selectAll();
	}
	
	public void setOnSaveDialog(OnSaveAsDialog onSaveAsDialog){
		this.onSaveAsDialog = onSaveAsDialog;
	}
	
	private class OnClickManager implements View.OnClickListener {
		public void onClick(View v) {
			//Si se clicka el boton aceptar cerramos el dialog y notificamos
			//el nombre tecleado
			
			if( v.getId() == R.id.boton_cancelar_dialogo ){
				cancel();
			}
			
			else if( v.getId() == R.id.boton_aceptar_dialogo ){
				String name = editTextSaveAs.getText().toString();
				// An empty name skips the callback, but the dialog is still dismissed below, so
				// the user gets no second try.
				if( name != null && !name.equals("") ){
					onSaveAsDialog.onSaveAs(editTextSaveAs.getText().toString());
				}
				dismiss();
			}
		}
	 }
}
