package com.galsanix.customdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsanix.billing.Inventory;
import com.galsanix.nonologic.PurchaseActivity;
import com.galsanix.nonologic.R;

public class PurchaseDialog extends Dialog {
	
	//Interfaz
	//----------------------------------------------------
	public interface OnPurchaseClickListener{
		void onPurchaseClick();
	}
	//----------------------------------------------------
	
	//Atributos
	//----------------------------------------------------
	OnPurchaseClickListener onPurchaseListener;
	//----------------------------------------------------
	
	public PurchaseDialog(Context context, Inventory inv, String itemToPurchase, OnPurchaseClickListener onPurchase){
		super(context);
		
		setContentView(R.layout.purchase_dialog);
		
		onPurchaseListener = onPurchase;
		
		//Titulo del Dialog ya traducido
		setTitle(inv.getSkuDetails(itemToPurchase).getTitle());
		
		//Mensaje traducido con denominacion de monedas
		TextView messageTv = (TextView)findViewById(R.id.message);
		messageTv.setText(inv.getSkuDetails(itemToPurchase).getDescription());
		
		//Mensaje referente a si se quitaran los ads o no
		TextView adsMessageTv = (TextView)findViewById(R.id.adsMessage);
		// The ads notice is hidden as soon as any item counts as purchased.
		adsMessageTv.setVisibility(isOneItemPurchased(inv)==true ? View.GONE : View.VISIBLE);
		
		//Precio ya en la moneda local
		Button purchase = (Button) findViewById(R.id.purchaseButton);
        purchase.setOnClickListener(new OnPurchaseClick());
        purchase.setText(inv.getSkuDetails(itemToPurchase).getPrice());
        
        //Imagen relacionada con el item seleccionado
		ImageView image = (ImageView)findViewById(R.id.image);
		// The image depends only on the item id, not on the inventory.
		image.setImageResource(PurchaseActivity.getPurchaseItemDrawable(itemToPurchase));
	}
	
	/**
	 * Delegates to PurchaseActivity so the dialog and the activity apply the same purchase rule.
	 */
	public static boolean isOneItemPurchased(Inventory inv){
		return PurchaseActivity.isOneItemPurchased(inv);
	}
	
	//Clase para el manejo del click en el boton de compra
	//Notificamos a traves de la interfaz al usuario
	private class OnPurchaseClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//Cerramos el Dialog
			dismiss();
			
			// onPurchase must not be null.
			onPurchaseListener.onPurchaseClick();
		}
	}
}
