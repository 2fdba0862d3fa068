/*
 * Runs a one-off connection test for PrefConnectionActivity off the main thread. onPreExecute sets
 * the activity's testing flag and shows a waiting summary. doInBackground opens a socket to the
 * given host and port, sends test$ and waits for a reply. onPostExecute clears the flag and writes
 * a timestamped success or failure summary with the server IP and port. The shared testing flag is
 * what keeps a second test from starting while one runs.
 */
package sk.belrator.cartracker.activities;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.a.Protocol;

final class ConnectionTestTask extends AsyncTask<Object, Integer, Boolean>
{
	final PrefConnectionActivity activity;

	/**
	 * Null between tests; testConnection returns false without connecting while it is set, and
	 * onPostExecute resets it.
	 */
	private Socket socket;

	String host;
	int port;

	public ConnectionTestTask(PrefConnectionActivity activity, String host, int port)
	{
		super();

		this.activity = activity;
		this.host = host;
		this.port = port;

		socket = null;
	}

	private Boolean testConnection()
	{
		boolean result = true;

		if (socket == null)
		{
			try
			{
				MyApp.logger.logMessage("Test spojenia: " + AppUtils.getServerIp() + ":" + AppUtils.getServerPort(), 0);
				socket = new Socket(host, port);
				// Reads block for at most 10000 ms; a silent server then ends in a timeout, caught
				// as IOException and reported as failure.
				socket.setSoTimeout(10000);
				if (socket != null)
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

					out.write("test$");
					out.flush();
					
					MyApp.logger.logMessageWithNote("test$",2,"Test");
					
					// Any reply of at least one char counts as success, and at most the first 100
					// chars are read and logged; -1 at end of stream means failure.
					char[] inReply = new char[100];
					int numReceived = in.read(inReply);
					if (numReceived > 0)
					{
						MyApp.logger.logMessageWithNote(String.valueOf(inReply, 0, numReceived),1,"Test");
					}
					else
					{
						result = false;
					}
				}
				else
				{
					result = false;
				}
			}
			catch (UnknownHostException e)
			{
				MyApp.logger.logMessage(e.getMessage(),3);
				result = false;
			}
			catch (IOException e)
			{
				MyApp.logger.logMessage(e.getMessage(),3);
				result = false;
			}
			finally
			{
				// The test socket is closed whatever the result; onPostExecute then drops it.
				try { if (socket != null) socket.close(); } catch (IOException e) { }
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	@Override
	protected final Boolean doInBackground(Object... args)
	{
		return testConnection();
	}

	@Override
	protected final void onPostExecute(Boolean result)
	{
		// Cleared before the summary is written, so a new test may be started as soon as this one
		// has reported.
		activity.testing = false;

		if (result)
		{
			MyApp.logger.logMessage("Test uspesny: " + AppUtils.getServerIp() + ":" + AppUtils.getServerPort(),4);
			activity.connectionTestPreference.setSummary(String.valueOf(Protocol.timeFormat.format(AppUtils.getNow())) + " - " + activity.getText(R.string.test_successful)
					+ "\nIP: " + AppUtils.getServerIp() + "\nPort: " + AppUtils.getServerPort());
		}
		else
		{
			MyApp.logger.logMessage("Test neuspesny: " + AppUtils.getServerIp() + ":" + AppUtils.getServerPort(),5);
			activity.connectionTestPreference.setSummary(String.valueOf(Protocol.timeFormat.format(AppUtils.getNow())) + " - " + activity.getText(R.string.test_unsuccessful)
					+ "\nIP: " + AppUtils.getServerIp() + "\nPort: " + AppUtils.getServerPort());
		}

		socket = null;
	}

	@Override
	protected final void onPreExecute()
	{
		activity.testing = true;

		activity.connectionTestPreference.setSummary(activity.getText(R.string.wait_please) + ". " + activity.getText(R.string.connecting) + " "
				+ AppUtils.getServerIp() + ":" + AppUtils.getServerPort());
	}
}
