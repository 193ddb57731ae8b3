package com.facebook.react;

import java.util.ArrayList;
import java.util.Arrays;

import li.yunqi.rnsecurestorage.RNSecureStoragePackage;
import org.devio.rn.splashscreen.SplashScreenReactPackage;

/**
 * What React Native's autolinking generates for this app: the packages of its npm native
 * libraries.
 */
public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new SplashScreenReactPackage(),
                new RNSecureStoragePackage()
        ));
    }
}
