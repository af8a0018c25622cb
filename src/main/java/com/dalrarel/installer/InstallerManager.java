/*
 * Keeps one static installer for the whole process.
 */
package com.dalrarel.installer;

public class InstallerManager {
    private static IInstaller mInstaller;

    public static void addInstaller(IInstaller installer) {
        mInstaller = installer;
    }

    public static IInstaller getInstaller() {
        // With nothing registered, a fallback is created and cached that reports error -1 to the
        // callback at once without installing; addInstaller later replaces it.
        if (null == mInstaller) {
            mInstaller = new IInstaller() {
                @Override
                public void installPackage(String path, IInstallerCallback callback) {
                    callback.finishInstall(-1);
                }
            };
        }
        return mInstaller;
    }
}
