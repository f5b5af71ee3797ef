package jp.co.oblato.monsterstrike;

/**
 * The packages whose presence isWarningInstallPackage reports: tools that alter a game's memory
 * or data.
 */
public class RegionCallback extends RegionCallbackBase {

    public static final String[] warningPackages = {
            "catch_.me_.if_.you_.can_",
            "com.cih.game_cih",
            "org.sbtools.gamehack",
            "com.xmodgame",
    };

    private static RegionCallback instance;

    public static RegionCallback getInstance() {
        if (instance == null) {
            instance = new RegionCallback();
        }
        return instance;
    }

    @Override
    protected String[] getPackageNames() {
        return warningPackages;
    }
}
