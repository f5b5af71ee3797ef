package com.garnevo.skewer.connect;

public final class BuildConfig {
}
