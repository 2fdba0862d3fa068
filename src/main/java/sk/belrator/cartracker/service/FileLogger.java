/*
 * Writes colour-coded HTML log lines to a per-day file in the app's log folder, mirrors each line
 * to logcat, and broadcasts the formatted line locally so a viewer can append it live. The
 * constructor picks the file and opens it in append mode. After that, logMessage and
 * logMessageWithNote format, write, flush and broadcast each line under the instance lock.
 */
package sk.belrator.cartracker.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import org.apache.commons.lang3.time.FastDateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.StyledToast;

public final class FileLogger {

	/**
	 * This field is static, so a later instance replaces the stream held here, while earlier
	 * instances keep their own writer on the old stream.
	 */
	private static FileOutputStream logStream;
	private OutputStreamWriter logWriter;
	private File logFile;
	private File logDirectory;
	private Intent broadcastIntent;
	public static String logFileName;
	
	
	public final FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss");
	
	public static final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy");

	
	public FileLogger() {
		broadcastIntent = new Intent("tdcs.cartracker.messages.NewLogMessage");
		logDirectory = new File(MyApp.appDataDir+"log/");
		if (!logDirectory.exists()) {
			logDirectory.mkdirs();
		}
		// The name is fixed once per instance as log-dd-MM-yyyy.html, so lines written after
		// midnight still go to the file named for the day the logger was built.
		logFileName = "log-"+dateFormat.format(new Date())+".html";
		logFile = new File(logDirectory,logFileName);
		try {
			logStream = new FileOutputStream(logFile,true);
			logWriter = new OutputStreamWriter(logStream);
			// This header is appended on each construction, so a file reopened on the same day
			// holds it more than once.
			logWriter.write("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>\n");
			logWriter.flush();
		} catch (FileNotFoundException e) {
			Log.e("LOG",e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("LOG",e.getMessage());
			StyledToast.create(MyApp.appContext, e.getMessage()).show();
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Same as logMessageWithNote with no note.
	 */
	public final synchronized void logMessage(String message, int type) {
		logMessageWithNote(message, type, null);
	}

	/**
	 * Log a record.
	 */
	public final synchronized void logMessageWithNote(String message, int type, String note) {
		// A null message writes nothing and broadcasts nothing.
		if (message==null) {
			return;
		}
		String formattedMessage;
		String time = timeFormat.format(new Date())+" ";
		// A blank or whitespace-only note is dropped; any other note goes in magenta between the
		// time and the message.
		if (note!=null && note.trim().length()>0) {
			time += "<FONT COLOR='#ff00f8'>"+note+" </FONT>";
		}
		// The type picks the colour, prefix and logcat level. For example, type 2 with message "X"
		// at 12:00:01 gives "12:00:01 <FONT COLOR='blue'>out: X</FONT><br>". Types outside 1 to 7
		// fall to the grey default.
		switch(type) {
			case 1:
				formattedMessage = time+"in: "+message;
				Log.v("INPUT",message);
				break;
			case 2:
				formattedMessage = time+"<FONT COLOR='blue'>out: "+message+"</FONT>";
				Log.d("OUTPUT",message);
				break;
			case 3:
				formattedMessage = time+"<FONT COLOR='red'>"+message+"</FONT>";
				Log.e("ERROR",message);
				break;
			case 5:
				formattedMessage = time+"<FONT COLOR='#ff9900'>"+message+"</FONT>";
				Log.w("WARNING",message);
				break;
			case 4:
				formattedMessage = time+"<FONT COLOR='green'>"+message+"</FONT>";
				Log.i("INFO",message);
				break;
			case 6:
				formattedMessage = time+"<FONT COLOR='#585858'>buf: "+message+"</FONT>";
				Log.i("BUFFER",message);
				break;
			case 7:
				formattedMessage = time+"<FONT COLOR='#ff00f8'>"+message+"</FONT>";
				Log.i("NOTE",message);
				break;
			default:
				formattedMessage = time+"<FONT COLOR='#585858'>"+message+"</FONT>";
				Log.i("LOG",message);
		}
		formattedMessage += "<br>";
		// Exceptions here are swallowed, so a failed write also skips the broadcast, though the
		// logcat line above was already written.
		try {
			if (logStream==null)
				logStream = new FileOutputStream(logFile,true);
			if (logWriter==null)
				logWriter = new OutputStreamWriter(logStream);
			if (logWriter!=null) {
				logWriter.write(formattedMessage+"\n");
				logWriter.flush();
				// Each line is sent as a copy of the intent, because delivery comes later on the
				// main looper and the next line replaces the message value here.
				if (broadcastIntent.getExtras()!=null)
					broadcastIntent.getExtras().clear();
				broadcastIntent.putExtra("message",formattedMessage);
				LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(new Intent(broadcastIntent));
			}
		} catch (Exception e) {
		}
	}
	
}
