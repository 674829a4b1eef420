package it.norsatix.mobile;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException that names the status, so a test can see the app
 * end its process and the test JVM goes on. It lies outside the package Robolectric instruments
 * (robolectric.properties), whose call sites would ask it for permissions again and again.
 */
public class ExitGuard extends SecurityManager {

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkExit(int status) {
        throw new SecurityException("exit " + status);
    }
}
