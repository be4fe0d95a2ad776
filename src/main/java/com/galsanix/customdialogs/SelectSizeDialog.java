/*
 * Lets the user pick a puzzle size either from a spinner of preset sizes or, with the checkbox
 * ticked, from two number fields, then reports rows and columns to the OnSizeSelectedDialog
 * callback. Ticking the box shows the custom fields layout and unticking hides it; choosing a
 * spinner item unticks the box again. Preset strings are split on "x" into rows and columns, while
 * custom values are clamped into the range set by MIN_NUMBER_OF_SIDE and MAX_NUMBER_OF_SIDE. The
 * callback must be set through setOnSizeSelectedDialog before accept is pressed.
 */
package com.galsanix.customdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galsanix.nonologic.R;

public class SelectSizeDialog extends Dialog {	
	
	//Limites del lado del tamaño personalizado
	private static final int MAX_NUMBER_OF_SIDE = 40;
	private static final int MIN_NUMBER_OF_SIDE = 5;
	
	//Atributos de Clase
	//----------------------------------------------------
	private OnSizeSelectedDialog onSizeSelectedDialog;
	private SelectSizeAdapter adapter;
	private Spinner sizesSpinner;
	private CheckBox customSizeCheckBox;
	//----------------------------------------------------
	
	public SelectSizeDialog(Context context) {
		super(context);
		setContentView(R.layout.select_size_dialog);
		setTitle(R.string.select_a_size);
		
		customSizeCheckBox = (CheckBox)findViewById(R.id.customSizeCheckBox);
		customSizeCheckBox.setChecked(false);
		customSizeCheckBox.setOnCheckedChangeListener(new ManejadorCheckedChange());
		// The custom fields start hidden to match the unticked box.
		setCustomSizeVisibility(View.GONE);
		
		//Inicializacion de los elementos de la interfaz
		Button boton_aceptar = (Button)findViewById(R.id.acceptButton);
		Button boton_cancelar = (Button)findViewById(R.id.cancelButton);
		
		ManejadorOnClick manejadorOnClick = new ManejadorOnClick();
		
		boton_aceptar.setOnClickListener(manejadorOnClick);
		boton_cancelar.setOnClickListener(manejadorOnClick);
		
		// Que se cierre con el botón BACK
		setCancelable(true);
		
		sizesSpinner = (Spinner)findViewById(R.id.selectSizeSpinner);
		sizesSpinner.setOnItemSelectedListener(new ManejadorListSelected());
		adapter = new SelectSizeAdapter(context);
		sizesSpinner.setAdapter(adapter);
	}
	
	public void setOnSizeSelectedDialog(OnSizeSelectedDialog onSizeSelectedDialog){
		this.onSizeSelectedDialog = onSizeSelectedDialog;
	}
	
	//Al elegir un tamaño de la lista se desactiva el tamaño personalizado
	private class ManejadorListSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Picking a preset unticks the box, so the accept handler then reads the spinner
			// instead of the text fields.
			customSizeCheckBox.setChecked(false);
			setCustomSizeVisibility(View.GONE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
		
	}
	
	//Si se marca el checkBox se activa la vista personalizada
	private class ManejadorCheckedChange implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				setCustomSizeVisibility(View.VISIBLE);
			}
			else{
				setCustomSizeVisibility(View.GONE);
			}			
		}
		
	}
	
	private void setCustomSizeVisibility(int visibility){
		// The layout is looked up on every call rather than kept in a field.
		LinearLayout customViewsLayout = (LinearLayout)findViewById(R.id.customViewsLayout);
        customViewsLayout.setVisibility(visibility);
	}
	
	private class ManejadorOnClick implements View.OnClickListener {
		public void onClick(View v) {
			// Cancel goes through Dialog.cancel, so any cancel listener runs; both accept paths
			// use dismiss instead.
			if( v.getId() == R.id.cancelButton){
				cancel();
			}
			else if( v.getId() == R.id.acceptButton ){
				if(!customSizeCheckBox.isChecked()){			
					// A preset such as "10 x 15" splits into "10 " and " 15", which trim and parse
					// to 10 rows and 15 columns; each size_list string must hold exactly this
					// rows-x-columns form.
					String[] gridStr = ((String)sizesSpinner.getSelectedItem()).split("x");
					gridStr[0] = gridStr[0].trim();
					gridStr[1] = gridStr[1].trim();
					int rows, columns;
					rows = Integer.parseInt(gridStr[0]);
					columns = Integer.parseInt(gridStr[1]);
					onSizeSelectedDialog.onSizeSelected(rows, columns);
					dismiss();
				}
				else{
					EditText rowsEditText = (EditText)findViewById(R.id.rowsEditText);
					EditText colsEditText = (EditText)findViewById(R.id.columnsEditText);
					int rows, columns;
					// Both fields must hold digits; an empty or non-numeric field keeps the dialog open.
					try {
						rows = Integer.parseInt(rowsEditText.getText().toString());
						columns = Integer.parseInt(colsEditText.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					// Out-of-range sides are clamped, not rejected. For example, 3 rows and 55
					// columns become 5 and 40, and "-2" parses and then becomes 5.
					rows = (rows>MAX_NUMBER_OF_SIDE ? MAX_NUMBER_OF_SIDE : rows);
					columns = (columns>MAX_NUMBER_OF_SIDE ? MAX_NUMBER_OF_SIDE : columns);
					rows = (rows<MIN_NUMBER_OF_SIDE ? MIN_NUMBER_OF_SIDE : rows);
					columns = (columns<MIN_NUMBER_OF_SIDE ? MIN_NUMBER_OF_SIDE : columns);
					onSizeSelectedDialog.onSizeSelected(rows, columns);
					dismiss();
				}
			}
		}
	}
}
