/*
 * Static bridge from Unity to BackOffice. appOpen passes UnityPlayer.currentActivity as the
 * context, and the other methods forward their arguments. sendEvent turns three newline-separated
 * key=value strings into typed CustomParams.
 */
package com.sybefen.backoffice.unity;

import com.unity3d.player.UnityPlayer;

import play.war.backoffice.BackOffice;
import play.war.backoffice.CustomParams;
import play.war.backoffice.DeviceInfoHelper;

public class BackOfficeUnity {

    public static void appOpen( String gameToken, String gameUserId, String gpu ) {
        // The GPU name is set before appOpen, so it is in place when the app-open call is made.
        DeviceInfoHelper.setGPUName(gpu);
        BackOffice.appOpen(UnityPlayer.currentActivity, gameToken, gameUserId);
    }

    public static void purchase( double revenue, String currencyCode, String productId ) {
        BackOffice.purchase(revenue, currencyCode, productId);
    }

    public static void setGameUserId( String userId ) {
        BackOffice.setGameUserId(userId);
    }

    public static void setTrackerId(String trackerId) { BackOffice.setTrackerId(trackerId); }

    public static void setReferrer(String referrer) { BackOffice.setReferrer(referrer); }

    public static void setPushToken(String pushToken) { BackOffice.setPushToken(pushToken); }

    public static void setLogEnable( boolean enable ) { BackOffice.setLogEnable( enable ); }

    public static void sendEvent(
            String name, String dbl, String lon, String str
    ) {
        // The plain event is sent only when all three strings are null. Otherwise params are sent,
        // even when no line yields a pair.
        if( dbl == null && lon == null && str == null ) {
            BackOffice.sendEvent(name);
        } else {
            CustomParams params = new CustomParams();

            // Lines without '=' are skipped, and so is an empty string. The key ends at the first
            // '=', so a value may hold '=' itself. For example "score=1.5\nlevel=2" puts score 1.5
            // and level 2.0.
            String[] dbls = dbl == null ? new String[0] : dbl.split("\n");

            if( dbls.length > 0 ) {
                for( String _dbl : dbls ) {
                    int eq = _dbl.indexOf('=');
                    if( eq != -1 ) {
                        String key = _dbl.substring(0, eq);
                        // A value that is not a number throws NumberFormatException, and the whole
                        // event is then not sent.
                        double value = Double.parseDouble(_dbl.substring(eq + 1, _dbl.length()));
                        params.putDouble(key, value);
                    }
                }
            }

            String[] lons = lon == null ? new String[0] : lon.split("\n");
            if( lons.length > 0 ) {
                for( String _lon : lons ) {
                    int eq = _lon.indexOf('=');
                    if( eq != -1 ) {
                        String key = _lon.substring(0, eq);
                        // Must be a whole number; "1.5" throws and no event is sent.
                        long value = Long.parseLong(_lon.substring(eq + 1, _lon.length()));
                        params.putLong(key, value);
                    }
                }
            }

            String[] strs = str == null ? new String[0] : str.split("\n");
            if( strs.length > 0 ) {
                for( String _str : strs ) {
                    int eq = _str.indexOf('=');
                    if( eq != -1 ) {
                        String key = _str.substring(0, eq);
                        // Values are kept untrimmed, so "a= b" stores " b".
                        String value = _str.substring(eq + 1, _str.length());
                        params.putString(key, value);
                    }
                }
            }

            BackOffice.sendEvent(name, params);
        }
    }
}
