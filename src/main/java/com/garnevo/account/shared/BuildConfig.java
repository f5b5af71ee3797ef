package com.garnevo.account.shared;

public final class BuildConfig {}
