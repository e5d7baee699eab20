/*
 * Builds a non-cancelable AlertDialog.Builder from a custom layout, which the caller gets through
 * getDialog and then shows. The type decides whether the message goes in the normal or the
 * progress text view. The checkbox type also shows a checkbox bound to the PREFERENCE_AUTOSYNC
 * flag in the CONFIG preferences.
 */
package org.renvitix.pendo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.renvitix.pendo.R;

public class MyDialog implements CompoundButton.OnCheckedChangeListener {
	AlertDialog.Builder mDialog=null;
	private Context context=null;
	
	public final static int TYPE_NORMAL=1;
	public final static int TYPE_PROGRESS=2;
	public final static int TYPE_CHECKBOX=3;
	
	public final static String CONFIG="CONFIG";
	public final static String PREFERENCE_AUTOSYNC="PREFERENCE_AUTOSYNC";
	
	public MyDialog(Context mComtext,LayoutInflater inflater, String title,String message,int type)
	{
		mDialog=new AlertDialog.Builder(mComtext);
		this.context=mComtext;
		View alertDialogView=inflater.inflate(R.layout.mydialog, null);
		mDialog.setView(alertDialogView);
		// The checkbox starts hidden and is shown only for TYPE_CHECKBOX; any other type value
		// leaves both text views as the layout defines them.
		alertDialogView.findViewById(R.id.checkBoxAuto).setVisibility(View.GONE);
		((TextView)alertDialogView.findViewById(R.id.dialog_title)).setText(title);
		
		if(type==TYPE_PROGRESS)
		{
			((TextView)alertDialogView.findViewById(R.id.dialog_message)).setText(null);
			((TextView)alertDialogView.findViewById(R.id.progressMessage)).setText(message);
		}
		else if(type==TYPE_NORMAL)
		{
			((TextView)alertDialogView.findViewById(R.id.dialog_message)).setText(message);
			((TextView)alertDialogView.findViewById(R.id.progressMessage)).setText(null);
		}
		else if(type==TYPE_CHECKBOX)
		{
			((TextView)alertDialogView.findViewById(R.id.dialog_message)).setText(message);
			((TextView)alertDialogView.findViewById(R.id.progressMessage)).setText(null);
			alertDialogView.findViewById(R.id.checkBoxAuto).setVisibility(View.VISIBLE);
			((CheckBox) alertDialogView.findViewById(R.id.checkBoxAuto))
					.setOnCheckedChangeListener(this);
			// The listener is attached before the stored value is applied, so restoring a value
			// that differs from the layout default writes that same value back.
			SharedPreferences preference = mComtext.getSharedPreferences(CONFIG,
					Context.MODE_PRIVATE);
			((CheckBox) alertDialogView.findViewById(R.id.checkBoxAuto)).setChecked(preference.getBoolean(PREFERENCE_AUTOSYNC, false));
		}
		// Back and outside touches won't close the dialog, so the caller must add a button that
		// dismisses it.
		mDialog.setCancelable(false);
	}
	
	public AlertDialog.Builder getDialog()
	{
		return mDialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences preference = context.getSharedPreferences(CONFIG,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the new value is stored before the method returns.
		preference.edit().putBoolean(PREFERENCE_AUTOSYNC, isChecked)
				.commit();
	}
}
