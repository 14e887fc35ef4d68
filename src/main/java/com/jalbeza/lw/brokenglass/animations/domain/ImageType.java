/*
 * Enumerates the two image formats, JPG and PNG, as constants.
 */
package com.jalbeza.lw.brokenglass.animations.domain;

public enum ImageType {
    JPG,
    PNG
}
