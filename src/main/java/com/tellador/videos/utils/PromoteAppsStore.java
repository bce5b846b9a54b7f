package com.tellador.videos.utils;

/**
 * The name the exit dialog reads the apps list under. It is the same stored value that
 * RemoteAppConfig.saveAppsInfo writes, so getAppsJson is inherited rather than kept twice.
 */
public class PromoteAppsStore extends RemoteAppConfig {
}
