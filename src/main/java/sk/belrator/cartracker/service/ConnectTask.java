/*
 * Opens the server socket on a background thread and reports the outcome on the UI thread.
 * onPreExecute sets service.connecting, doInBackground stores the new socket in the shared static
 * LocalService.socket, and onPostExecute clears connecting. On success it starts communication and
 * broadcasts serverConnectedEvent; on failure it cancels the buffer manager if there is one and
 * broadcasts serverDisconnectedEvent. The optional listener receives the same boolean in both
 * cases.
 */
package sk.belrator.cartracker.service;

import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ToggleListener;

/**
 * Trieda zabezpečuje pripojenie na vzdialený alebo lokálny server pomocou socketového pripojenia
 */
final class ConnectTask extends AsyncTask {

    final LocalService service;
    ToggleListener listener;
    String address;
    int port;

    public ConnectTask(LocalService service, String address, int port, ToggleListener listener) {
        super();
        this.service = service;
        this.address = address;
        this.port = port;
        this.listener = listener;
    }

    /**
     * Metóda vykonáva pripojenie na vzdialený server
     */
    private Boolean connect() {
        try {
            MyApp.logger.logMessage("Pripajam: " + address + ":" + port, 0);
            CharSequence status = service.getText(R.string.connecting);
            MyApp.notifications.showNotification(status + ": " + address + ":" + port);
            // The socket is stored in the static field before it connects; every catch branch sets
            // the field back to null, so a failed attempt leaves no socket behind.
            LocalService.socket = new Socket();
            // The connect waits at most 10 seconds; afterwards each read on the socket blocks at
            // most 130 seconds before throwing a SocketTimeoutException.
            LocalService.socket.connect(new InetSocketAddress(address, port), 10000);
            LocalService.socket.setSoTimeout(130000);
        } catch (SocketException ex) {
            MyApp.logger.logMessage("ConnectionTask(SocketException): " + ex.getMessage(), 3);
            LocalService.socket = null;
            return Boolean.FALSE;
        } catch (UnknownHostException ex) {
            MyApp.logger.logMessage("ConnectionTask(UnknownHostException): " + ex.getMessage(), 3);
            LocalService.socket = null;
            return Boolean.FALSE;
        } catch (IOException ex) {
            MyApp.logger.logMessage("ConnectionTask(IOException): " + ex.getMessage(), 3);
            LocalService.socket = null;
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return connect();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast relies on connect returning a Boolean, which each of its return paths does.
        boolean connected = ((Boolean) result).booleanValue();
        service.connecting = false;
        if (connected) {
            MyApp.logger.logMessage(address + ":" + port + " je pripojene", 4);
            CharSequence status = service.getText(R.string.server_connected);
            MyApp.notifications.showNotification(status);
            // Communication is started before the broadcast, so receivers of serverConnectedEvent
            // are notified only after startCommunication returns.
            LocalService.startCommunication(service);
            LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(LocalService.serverConnectedEvent);
        } else {
            MyApp.logger.logMessage("Server nie je pripojeny", 5);
            CharSequence status = service.getText(R.string.server_disconnected);
            MyApp.notifications.showNotification(status);
            // bufferManager can be null here, so it is cancelled only when it exists.
            if (service.bufferManager != null) {
                service.bufferManager.cancel();
            }
            LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(LocalService.serverDisconnectedEvent);
        }
        // listener may be null; when set it is called after the broadcast, with the same result in
        // both branches.
        if (listener != null) {
            listener.onToggled(connected);
        }
    }

    @Override
    protected void onPreExecute() {
        service.connecting = true;
    }
}
