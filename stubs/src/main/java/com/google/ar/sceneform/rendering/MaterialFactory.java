// Stand-in for Sceneform's MaterialFactory (com.google.ar.sceneform:core, not served): materials are made at once.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public class MaterialFactory {

    public static CompletableFuture<Material> makeOpaqueWithColor(Context context, Color color) {
        // Completed at once; Sceneform completes it later.
        return CompletableFuture.completedFuture(new Material());
    }
}
