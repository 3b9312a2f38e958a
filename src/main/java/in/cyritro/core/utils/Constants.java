/*
 * Returns flavor-dependent identifiers: the Ludo flavor gets the base names, every other flavor
 * gets the ninja variants. The environment is always PROD.
 */
package in.cyritro.core.utils;

import unnamed.AppFlavor;

public class Constants {

    public enum GAME_NAME {
        LUDO, NINJA, TURBO
    }

    public static String getAppName(){
        if(AppFlavor.instance.isLudo()){
            return "gameapp";
        }
        return "gameapp_ninja";
    }

    public static String getAppId(){
        if(AppFlavor.instance.isLudo()){
            return "gameapp_android";
        }
        return "gameapp_ninja_android";
    }

    public static String getEnvironment() {
        return "PROD";
    }
}
