/*
 * Shows an alert dialog with a five-line text field and hands the typed text to onTextCollected
 * when the done button is pressed. The three resource ids passed to show become the title and the
 * done and cancel labels. Both buttons hide the soft keyboard, but only done passes the text,
 * which may be empty, to the hook that subclasses override. Each show call builds a new dialog and
 * a new field.
 */
package me.welretor.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Cuadro de di&aacute;logo basico que recolecta un texto</br>
 * Permite asignar el t&iacute;tulo y los botones desde los resource ids, reacciona cuando el usuario presiona finaliza y llama un m&eacute;todo con el texto
 * 
 *
 */
public class TextCollector
{
	/** Contexto */
	private Context context;
	
	public TextCollector(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	public void show(int title, int doneButton,int cancelButton)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert.setTitle(context.getString(title));
		alert.setInverseBackgroundForced(true);

		// Set an EditText view to get user input 
		final EditText editText = new EditText(context);
		// Plain text with sentence capitalization and autocorrect. setLines(5) sizes the field to
		// five lines.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
		editText.setLines(5);
		alert.setView(editText);

		
		alert.setPositiveButton(context.getString(doneButton), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
			InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The keyboard is hidden before the callback so it doesn't stay open after the dialog
		    // closes.
		    mgr.hideSoftInputFromWindow(editText.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
			
		    // The text is passed raw, neither trimmed nor checked for emptiness.
		    onTextCollected(editText.getEditableText().toString());
		  }
		});

		alert.setNegativeButton(context.getString(cancelButton), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			  
			  mgr.hideSoftInputFromWindow(editText.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
		  }
		});

		
		final AlertDialog dialog = alert.create();
		// The listener is attached after create because it needs the dialog's window. When the
		// field gains focus, it asks that window to keep the soft keyboard visible.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View arg0, boolean hasfocus) {
	            if(hasfocus)
	                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	        }
	    });

		
		dialog.show();
	}
	
	/**
	 * Does nothing by default. Cancelling the dialog never calls it.
	 */
	protected void onTextCollected(String text)
	{
		
	}

}
