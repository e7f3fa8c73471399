/*
 * Shows one-button alert dialogs on the context given at construction, either a plain notice or
 * one whose OK opens Menu. Both use the light device theme and are not cancelable, so the OK
 * button is the only way to close them.
 */
package wei.talktalk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

public class CustomerDialog {
    private Context _context;
    private SharedPreferences mydata;
    private SharedPreferences.Editor editor;
    private EditText et;
    private TextView tv;
    public CustomerDialog(Context context)
    {
    	_context=context;
    	
    	mydata = _context.getSharedPreferences("user", Context.MODE_PRIVATE);
    	editor=mydata.edit();
    }
	public void Dialog1(String title,String message){
		AlertDialog.Builder MyAlertDialog2 = new AlertDialog.Builder(_context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		MyAlertDialog2.setTitle(title);
		MyAlertDialog2.setMessage(message);
		MyAlertDialog2.setCancelable(false);
		MyAlertDialog2.setPositiveButton("OK",null);
		MyAlertDialog2.create();
		MyAlertDialog2.show();
	}
	/**
	 * The dialog is built on the stored context, but Menu is started from the context argument, so
	 * that argument must be able to start activities.
	 */
	public void Dialog1Intent(String title,String message,final Context context){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(_context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		MyAlertDialog.setTitle(title);
		MyAlertDialog.setMessage(message);
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
        @Override
		public void onClick(DialogInterface dialog, int id) {
			Intent intent = new Intent();
            intent.setClass(context, Menu.class);
		    context.startActivity(intent);
		  }
   });
   MyAlertDialog.create();
   MyAlertDialog.show();
	}
}
