package com.ixrarix.peanut;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaza.R;

/**
 * Dialog whose content is built by Builder. Call create() before either change*ContentView method,
 * since both install their layout on the dialog it made.
 */
public class MyDialog extends Dialog {
	  private Context context = null;
	  public MyDialog(Context context) {
	    super(context);
	  }
	  public MyDialog(Context context, int theme) {
	    super(context, theme);
	  }

	  /**
	   * Helper class for creating a custom dialog
	   */
	  public static class Builder {
		  
	    private Context context;
	    
	    private String title = "";

	    private String message = "";
	    
	    private String negativeButtonText;
	    
	    private String positiveButtonText;
	    
	    private View contentView;
	    
	    private ImageView voiceImage = null;
	    
	    /**
	     * Null until create(). The button handlers read this field at click time, so after a
	     * second create() they pass the newer dialog.
	     */
	    public MyDialog dialog = null;
	    
	    /**
	     * Both listeners are optional; a button with text but no listener does nothing when
	     * clicked.
	     */
	    android.content.DialogInterface.OnClickListener
	    positiveButtonClickListener,
	    negativeButtonClickListener;

	    public Builder(Context context) {
	      this.context = context;
	    }

	    /**
	     * Set the Dialog message from String
	     */
	    public Builder setMessage(String message) {
	      this.message = message;
	      return this;
	    }

	    /**
	     * Set the Dialog message from resource
	     */
	    public Builder setMessage(int message) {
	      this.message = (String) context.getText(message);
	      return this;
	    }

	    /**
	     * Set the Dialog title from String
	     */
	    public Builder setTitle(String title) {
	      this.title = title;
	      return this;
	    }

	    /**
	     * Set the Dialog title from resource
	     */
	    public Builder setTitle(int title) {
	      this.title = (String)context.getText(title);
	      return this;
	    }

	    /**
	     * Set a custom content view for the Dialog.
	     */
	    public Builder setContentView(View v) {
	      this.contentView = v;
	      return this;
	    }
	    
	    @SuppressLint("NewApi")
		public Builder setVoiceBackGroud(int backGround) {
	    	// Has effect only after a change*ContentView call has inflated the image. Before that,
	    	// the call is ignored.
	    	if (voiceImage != null) {
	    		voiceImage.setBackgroundResource(backGround);
			}	
			return this;
		}

	    /**
	     * Set the positive button resource and it's listener
	     */
	    public Builder setPositiveButton(int positiveButtonText,
	            android.content.DialogInterface.OnClickListener listener) {
	      this.positiveButtonText = (String)context.getText(positiveButtonText);
	      this.positiveButtonClickListener = listener;
	      return this;
	    }
	    

	    /**
	     * Set the positive button text and it's listener
	     */
	    public Builder setPositiveButton(String positiveButtonText,
	    		android.content.DialogInterface.OnClickListener listener) {
	      this.positiveButtonText = positiveButtonText;
	      this.positiveButtonClickListener = listener;
	      return this;
	    }

	    /**
	     * Set the negative button text and it's listener
	     */
	    public Builder setNegativeButton(String negativeButtonText,
	    		android.content.DialogInterface.OnClickListener listener) {
	      this.negativeButtonText = negativeButtonText;
	      this.negativeButtonClickListener = listener;
	      return this;
	    }
	    
	    /**
	     * Set the negative button resource and it's listener
	     */
	    public Builder setNegativeButton(int negativeButtonText,
	            android.content.DialogInterface.OnClickListener listener) {
	      this.negativeButtonText =
	        (String)context.getText(negativeButtonText);
	      this.negativeButtonClickListener = listener;
	      return this;
	    }
	    
	    /**
		 * Put the error view into the created dialog
		 */
		public Builder changeErrorContentView(String message) {
			// Button texts and listeners are read now, so set them before calling this. Setter
			// calls made later do not reach the layout shown.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The message argument goes into the error title view.
			View layout = inflater.inflate(R.layout.voice_dialog_error_view, null);
			// set the dialog title
			((TextView) layout.findViewById(R.id.voice_error_title)).setText(message);
			// Kept so that setVoiceBackGroud can change this layout's image later.
			voiceImage = (ImageView) layout.findViewById(R.id.image_vocie);
			// if the positive button is set
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setVisibility(View.VISIBLE);
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				// if the positive button click listener is set
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if not set, remove the button from the layout
				(layout.findViewById(R.id.positiveButton))
						.setVisibility(View.GONE);
			}
			// if the negative button is set
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				// if the negative button click listener is set
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if not set, remove the button from the layout
				(layout.findViewById(R.id.negativeButton)).setVisibility(View.GONE);
			}
			// set the content view
			dialog.setContentView(layout);
			return this;
		}
	    
	    /**
		 * Put the voice view into the created dialog
		 */
		public Builder changeContentView() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This layout wires only the negative button; a positive button set on the builder is
			// not shown.
			View layout = inflater.inflate(R.layout.voice_dialog_view, null);
			voiceImage = (ImageView) layout.findViewById(R.id.image_vocie);
			// Sets the starting image. This works only because voiceImage was assigned on the line
			// above.
			setVoiceBackGroud(R.drawable.voice00);
			// if the negative button is set
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				// if the negative button click listener is set
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if not set, remove the button from the layout
				(layout.findViewById(R.id.negativeButton)).setVisibility(View.GONE);
			}
			// set the content view

			dialog.setContentView(layout);
			return this;
		}
	    
	    /**
	     * Create the custom dialog
	     */
	    public MyDialog create() {
	        // instantiate the dialog with the custom Theme
	        dialog = new MyDialog(context, R.style.MyDialog);
			// Each call builds a new dialog with the MyDialog style and replaces the field that
			// the button handlers read.
			return dialog;
	    }
	  }
}
