package net.talriria.facesdk;

/**
 * Extra information about an image for the pipeline
 */
public class Meta {
}
