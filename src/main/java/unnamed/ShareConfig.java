package unnamed;

/**
 * The server config under another name: see RemoteConfig. Values reached under both names
 * (ZupeeApplication.analyticsHelper, GameInfo.remoteConfig) are of this type.
 */
public class ShareConfig extends RemoteConfig {
}
