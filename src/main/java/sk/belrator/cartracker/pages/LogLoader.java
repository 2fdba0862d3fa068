/*
 * Loads the log file off the UI thread for LogPage. onPreExecute shows a placeholder and starts an
 * empty line list. doInBackground reads the lines when the SD card is mounted, or appends a notice
 * otherwise, joins them into one buffer and reports each row index. onPostExecute puts the buffer
 * into the log view as editable HTML text.
 */
package sk.belrator.cartracker.pages;

import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.util.ArrayList;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.service.FileLogger;

final class LogLoader extends AsyncTask {

	final LogPage page;
	private ArrayList<String> lines;
	private StringBuilder text = new StringBuilder();

	LogLoader(LogPage page) {
		super();
		this.page = page;
	}

	private Boolean loadLines() {
    	if (AppUtils.isSdCardMounted(false)) {
    		// Reads the file named by FileLogger inside the "log/" folder.
    		this.lines = AppUtils.readLines("log/" + FileLogger.logFileName, true, null);
    	} else {
    		this.text.append(this.page.activity.getText(R.string.sd_card_not_mounted));
    	}
    	// Locks on the page, the same lock LogReceiver takes before inserting into the log view.
    	synchronized(this.page) {
    		// stop adding lines once about 10000 characters are collected
    		for (int i=0; this.text.length()<10000 && i < lines.size(); i++) {
    			publishProgress(new Integer[]{i});
    			this.text.append(lines.get(i));
    		}
    	}
    	return true;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return loadLines();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The EDITABLE buffer lets LogReceiver get an Editable and prepend new messages.
		this.page.logView.setText(Html.fromHtml(this.text.toString()), TextView.BufferType.EDITABLE);
		// Runs only when the task wasn't cancelled; LogPage.stop cancels a running task.
		this.lines.clear();
		this.lines = null;
	}

	@Override
	protected final void onPreExecute() {
		this.page.logView.setText("... Otv\u00e1ram log ...");
		this.lines = new ArrayList<>();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		Integer[] x = (Integer[])values;
		this.page.logView.setText("... Loading ... row: " + x[0]);
	}
}
