package com.pelnevio.bibleoffline_pt_mulher;

/** Build constants that the Android build would generate; this build is the free pt_ra flavour. */
public final class BuildConfig {
    public static final String FLAVOR = "pt_ra";
}
