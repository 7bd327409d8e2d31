/*
 * Lists the base model kinds; only TRANSLATE and ENTITY_EXTRACTION also carry the keep annotation.
 */
package com.google.mlkit.common.sdkinternal.model;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public enum BaseModel {

    FACE_DETECTION,
    SMART_REPLY,
    @KeepForSdk TRANSLATE,
    @KeepForSdk ENTITY_EXTRACTION

}
