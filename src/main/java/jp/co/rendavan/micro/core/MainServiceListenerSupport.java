/*
 * HTTP service base that listens on a fixed port, accepts sockets only from loopback addresses,
 * wraps each in a Client and hands every request to IdSyncServlet. The lifecycle callbacks do
 * nothing except onError, which holds the calling thread before it returns.
 */
package jp.co.rendavan.micro.core;

import java.net.Socket;

import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.StringUtil;
import jp.co.rendavan.android.Util;
import jp.co.rendavan.android.server.Client;
import jp.co.rendavan.android.server.Server;
import jp.co.rendavan.android.server.ServerListenerSupport;
import jp.co.rendavan.android.service.HTTPService;
import jp.co.rendavan.android.service.HTTPServiceListenerSupport;
import jp.co.rendavan.android.servlet.Request;
import jp.co.rendavan.android.servlet.Response;
import jp.co.rendavan.android.socket.SocketUtil;
import jp.co.rendavan.micro.http.idsync.IdSyncServlet;

public abstract class MainServiceListenerSupport extends HTTPService implements ServerListenerSupport.Listener, HTTPServiceListenerSupport.Listener {

	@Override
	public void onAccept(Server server, Client client) {
	}

	@Override
	public void onClose(Client client) {
	}

	@Override
	public void onClose(Server server) {
	}

	@Override
	public void onError(Client client) {
	}

	@Override
	public void onError(Server server) {
		// Waits up to six rounds of ten seconds, one minute in all, and stops early once the
		// server field is null.
		for (int i=0; i<6; i++) {
			Util.sleep(10000);
			Logger.trace(this, "onError", "sleeping.");
			if (this.server == null) {
				Logger.trace(this, "onError", "server is closed, exist sleeping.");
				break;
			}
		}
	}

	@Override
	public void onListen(Server server) {
	}

	@Override
	public void onRequest(Client client) {
		Logger.trace(this, "onRequest", "path is '%s'.", client.getPath());
		// A new servlet, request and response are made for every call, so no state is carried
		// between requests.
		new IdSyncServlet().execute(new Request(client), new Response(client));
	}
	@Override
	public Client accept(Socket socket) {
		return new Client(socket);
	}

	@Override
	public int getPort() {
		// Local clients must connect to this exact port.
		return 10318;
	}
	
	@Override
	public boolean isAcceptable(Socket socket) {
		boolean result = true;
		
		String remote = SocketUtil.getRemoteHostAddress(socket);
		Logger.trace(this, "isAcceptable", "remote is '%s'.", remote);
		if (! StringUtil.equals("127.0.0.1", remote) && ! StringUtil.equals("::1", remote)) {
			Logger.trace(this, "isAcceptable", "request denied.");
			result = false;
		}
		
		return result;
	}
}
