/* Stand-in for LeanCloud's AVInstallation (the real SDK is not served): rows of "_Installation" in
 * the local store; the app only queries them (nothing in the app saves one). */
package com.avos.avoscloud;

public class AVInstallation extends AVObject {

    AVInstallation() {
        super("_Installation");
    }

    public static AVQuery<AVInstallation> getQuery() {
        return new AVQuery<>("_Installation");
    }
}
