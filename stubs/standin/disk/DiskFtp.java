/* Stand-in for the network disk (a device, not rebuilt): its FTP port (21), served by Apache
 * FtpServer over the disk folder. The one user is the disk's current account and password (REQ 8
 * changes them at once); passive data connections stay on the disk's own address. */
package standin.disk;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * The constructor starts Apache FtpServer. Users reads state.account and state.password under the
 * lock on state on each lookup, so a change made with REQ 8 applies to the next login without a
 * restart. save and delete always throw.
 */
class DiskFtp {

    private final FtpServer server;
    final int port;

    DiskFtp(InetAddress address, int port, File disk, DiskState state) throws FtpException {
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(address.getHostAddress());
        data.setPassiveExternalAddress(address.getHostAddress());
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(address.getHostAddress());
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setFileSystem(new NativeFileSystemFactory());
        factory.setUserManager(new Users(disk, state));
        server = factory.createServer();
        server.start();
        this.port = factory.getListener("default").getPort();
    }

    void stop() {
        server.stop();
    }

    /** The disk's account as the only FTP user, with its home at the disk folder. */
    private static class Users implements UserManager {
        private final File disk;
        private final DiskState state;

        Users(File disk, DiskState state) {
            this.disk = disk;
            this.state = state;
        }

        @Override
        public User getUserByName(String name) {
            synchronized (state) {
                return state.account.equals(name) ? user(name) : null;
            }
        }

        @Override
        public String[] getAllUserNames() {
            synchronized (state) {
                return new String[]{state.account};
            }
        }

        @Override
        public void delete(String name) throws FtpException {
            throw new FtpException("the disk's account is set with REQ 8");
        }

        @Override
        public void save(User user) throws FtpException {
            throw new FtpException("the disk's account is set with REQ 8");
        }

        @Override
        public boolean doesExist(String name) {
            return getUserByName(name) != null;
        }

        @Override
        public User authenticate(Authentication auth) throws AuthenticationFailedException {
            if (auth instanceof UsernamePasswordAuthentication) {
                UsernamePasswordAuthentication up = (UsernamePasswordAuthentication) auth;
                synchronized (state) {
                    if (state.account.equals(up.getUsername()) && state.password.equals(up.getPassword())) {
                        return user(up.getUsername());
                    }
                }
            }
            throw new AuthenticationFailedException("wrong account or password");
        }

        @Override
        public String getAdminName() {
            synchronized (state) {
                return state.account;
            }
        }

        @Override
        public boolean isAdmin(String name) {
            return getUserByName(name) != null;
        }

        private User user(String name) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setHomeDirectory(disk.getPath());
            user.setAuthorities(Arrays.<Authority>asList(new WritePermission(),
                    new ConcurrentLoginPermission(0, 0), new TransferRatePermission(0, 0)));
            return user;
        }
    }
}
