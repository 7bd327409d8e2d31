package com.google.mlkit.common.b.p;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public enum a {

    FACE_DETECTION,
    /**
     * The enum constants' ordinal values follow this declaration order, so reordering the
     * constants changes them.
     */
    SMART_REPLY,
    @KeepForSdk TRANSLATE,
    @KeepForSdk ENTITY_EXTRACTION

}
