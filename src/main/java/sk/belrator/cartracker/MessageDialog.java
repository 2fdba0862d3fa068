package sk.belrator.cartracker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/** 
 * Dialog so spravou a ikonou a s volitelnym odpocitavanim,
 * po ktorom sa automaticky vykona klik na vybrane tlacidlo.
 */
public final class MessageDialog extends AlertDialog {
	/** Pocitadlo dialog-u. */
	int remaining;
	/** Label buttonu. */
	String buttonLabel;
	/** Button. */
	Button button;
	/** Button typu. */
	int buttonWhich;
	/** Click Listener. */
	OnClickListener clickListener;
	/** Ikony tlacidiel (typ tlacidla -> drawable). */
	private HashMap<Integer, Integer> drawables = new HashMap<Integer, Integer>();
	/** Handler. */
	Handler handler = new Handler();
	/** Odpocitavanie. */
	private CountdownTicker ticker = new CountdownTicker(this);
	/** Pociatocny pocet sekund odpocitavania. */
	private int countdown;

	/**
	 * Konstruktor dialogu pre zadanie hesla.
	 */
	public MessageDialog(final Context ctx) {
		// Null text gives an empty message. Countdown 0 means no automatic click.
		super(ctx);
		this.initDialog(ctx, null, R.string.input_password,
				R.drawable.ic_menu_lock, 0);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param text
	 *            sprava
	 * @param whichIcon
	 *            0 = info, 1 = warning, 2 = question
	 */
	public MessageDialog(final Context ctx, final String text, final int whichIcon) {
		this(ctx, text, whichIcon, 0);
	}
	
	/**
	 * Konstruktor.
	 * 
	 * @param text
	 *   	  sprava
	 * @param whichIcon
	 *        0 = info, 1 = warning, 2 = question
	 * @param countdown
	 * 		  0 = hold infinitely, >0 = hold n seconds and then interpret click
	 */
	public MessageDialog(final Context ctx, final String text, final int whichIcon, int countdown) {
		super(ctx);
		// Any other whichIcon skips initDialog, so the dialog has no title, icon or OK button, and
		// no countdown.
		switch (whichIcon) {
		case 0:
			this.initDialog(ctx, text, R.string.info, R.drawable.ic_info48, countdown);
			break;
		case 1:
			this.initDialog(ctx, text, R.string.warning, R.drawable.ic_warn48, countdown);
			break;
		case 2:
			this.initDialog(ctx, text, R.string.question, R.drawable.ic_ask48, countdown);
			break;			
		default:
			break;
		}
	}

	/**
	 * initDialog Dialog.
	 * @param text
	 *            sprava, null = prazdna
	 * @param title
	 *            id textu titulku
	 * @param img
	 *            id ikony
	 * @param countdown 0 = hold infinitely, n>0 = hold n seconds and then interpret click
	 */
	private void initDialog(final Context ctx, final String text, 
			final int title, final int img, Integer countdown) {
		this.countdown = countdown;
		// The countdown clicks the positive button.
		buttonWhich = AlertDialog.BUTTON_POSITIVE;
		String message = text;
		if (message == null) {
			message = "";
		}
		CharSequence t = ctx.getText(title);
		this.setTitle(t);
		this.setIcon(img);
		this.setMessage(message);
		// A later setPositiveButton replaces this no-op OK and, since buttonWhich is positive,
		// also becomes the listener the countdown fires.
		this.setPositiveButton(ctx.getText(R.string.ok), new NoOpClickListener(this));
	}
	
	/**
	 * Setuje PositiveButton.
	 * @param label value <> null
	 * @param listener Listener
	 * @return {@code this}.
	 */
	public MessageDialog setPositiveButton(final CharSequence label, 
			final OnClickListener listener) {
		// buttonLabel keeps the same upper-cased text, so the countdown label matches the button.
		// A null label throws.
		setButton(AlertDialog.BUTTON_POSITIVE, label.toString().toUpperCase(), listener);
		if (buttonWhich ==  AlertDialog.BUTTON_POSITIVE) {
			this.buttonLabel = label.toString().toUpperCase();
			this.clickListener = listener;
		}
		return this;
	}
	
	/**
	 * Setuje NegativeButton.
	 * @param label value <> null
	 * @param listener Listener
	 * @return {@code this}.
	 */
	public MessageDialog setNegativeButton(final CharSequence label, 
			final OnClickListener listener) {
		setButton(AlertDialog.BUTTON_NEGATIVE, label.toString().toUpperCase(), listener);
		if (buttonWhich == AlertDialog.BUTTON_NEGATIVE) {
			this.buttonLabel = label.toString().toUpperCase();
			this.clickListener = listener;
		}
		return this;
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// The buttons exist only after super.onStart, so this must come after it.
		button = getButton(buttonWhich);
		
		for (Map.Entry<Integer, Integer> e : drawables.entrySet()) {
			Drawable d = getContext().getResources().getDrawable(e.getValue());
			getButton(e.getKey()).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}
		if (getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 
					AppUtils.getDialogButtonFontSize());
		}
		if (getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
			getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_SP, 
					AppUtils.getDialogButtonFontSize());
		}
		if (getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
			getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 
					AppUtils.getDialogButtonFontSize());
		}
		// Drops any pending tick so a re-shown dialog does not run two countdowns. remaining
		// restarts from countdown, on a new ticker, as onStop cancelled the old one for good.
		handler.removeCallbacks(ticker);
		ticker = new CountdownTicker(this);
		if (countdown > 0) {
			remaining = countdown;
			handler.post(ticker);
		}
	}
	@Override
	protected final void onStop() {
		super.onStop();
		// Ticks still queued on the handler return at once once cancelled.
		ticker.cancel();
	}
}
