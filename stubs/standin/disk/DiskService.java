/* Part of the network disk's stand-in: a TCP service on one address and port that handles each
 * connection on its own daemon thread until stop() closes its server socket. */
package standin.disk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class DiskService implements Runnable {

    final ServerSocket server;

    DiskService(InetAddress address, int port) throws IOException {
        this.server = new ServerSocket();
        this.server.setReuseAddress(true);
        this.server.bind(new InetSocketAddress(address, port));
    }

    abstract void handle(Socket socket);

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                DiskStandIn.daemon(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }
}
