/*
 * Returns a fresh PictureInPictureParams.Builder from one static call.
 */
package app.util;

import android.app.PictureInPictureParams;

public abstract class PipParamsFactory {
    public static PictureInPictureParams.Builder createBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
