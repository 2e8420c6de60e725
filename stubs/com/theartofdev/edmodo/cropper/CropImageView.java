// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView: only its Guidelines setting
// is used by the app (the crop screen is CropImageActivity).
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
