/*
 * Holds the file path of one chosen image in a public, changeable field.
 */
package com.evvedor.slideshowmaker.videostatusmaker.model;

public class ImageModel {

    public String imagePath;

    public ImageModel(String imagePath) {
        this.imagePath = imagePath;
    }
}
