/*
 * Socket helpers on top of the stream utilities: copying one socket's input to another's output,
 * piping two sockets both ways, and testing for closed or half-shut sockets.
 */
package jp.co.rendavan.android.socket;

import java.net.Socket;

import jp.co.rendavan.android.Logger;
import jp.co.rendavan.android.io.StreamUtil;

public class SocketUtil extends SocketHTTPSupport {

	public static long copy(Socket in, Socket out) {
		return StreamUtil.copy(getInputStream(in), getOutputStream(out));
	}

	public static boolean empty(Socket socket){
		// A null socket counts as empty, as does a closed one.
		return (socket == null || isClosed(socket)) ? true : false;
	}
	
	public static boolean isShutdown(Socket socket){
		// A null socket is reported as shut down.
		boolean status = true;
		
		if(socket == null){
		    Logger.error(SocketEX.class, "isShutdown", "socket is null.");
		} else {
		    status = (socket.isInputShutdown() || socket.isOutputShutdown()) ? true : false;
		}

		return status;
	}
	
	public static boolean sync(Socket socket1, Socket socket2){
		// Both streams of each socket are passed, so StreamUtil.sync receives both sides of both
		// connections.
		return StreamUtil.sync(getInputStream(socket1), getOutputStream(socket1), getInputStream(socket2), getOutputStream(socket2) );
	}
}
