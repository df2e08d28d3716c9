/*
 * Wires a list of EditTexts to an AnimView. Focusing any field shrinks the header, and the Done
 * action on the last field hides the keyboard and restores the header, mirroring
 * AnimView.doBackThings. It keeps no state of its own and only reads and writes AnimView's static
 * flags.
 */
package com.elvarex.partner.ui;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class LoginAnimation {
	private ArrayList<EditText>focusViews;
	private AnimView animView;
	private Activity activity;

	public LoginAnimation (Activity act, AnimView animView,ArrayList<EditText> array) {
		focusViews = array;
		this.animView = animView;	
		this.activity = act;
		// ADJUST_NOTHING stops the window from resizing or panning for the keyboard; the shrink
		// animation makes the room instead.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		initAnim();
	}
	
	
	private void initAnim() {		
		for (int i = 0; i < focusViews.size (); i++) {
			// Replaces any focus listener already on each field; losing focus does nothing, and
			// restore happens only on Back or Done.
			focusViews.get(i).setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						animView.setIMEVisible(true);
						// Skipped when already shrunk, e.g. focus moving from the phone field to
						// the password field.
						if(AnimView.finish1==false){						
							animView.smallAnim();}
					}
				}
			});
		}
		
		// The list must be non-empty, or get(size - 1) throws IndexOutOfBoundsException; only the
		// last field gets the Done handler.
		focusViews.get(focusViews.size() - 1).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {	
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					if(AnimView.finish2)
					animView.bigAnim();
					AnimView.finish1=false;
					
					animView.setIMEVisible(false);
					
					animView.setFocusable(true);
					animView.setFocusableInTouchMode(true);
					animView.requestFocus();
					
					return true;
				} 
				
				// Other actions return false so the default editor handling still runs.
				return false;
			}
		});
	}	
}
