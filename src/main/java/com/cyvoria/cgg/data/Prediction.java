package com.cyvoria.cgg.data;

import java.io.Serializable;

/**
 * A face recognizer's answer: the face id it matched and its distance (lower is closer).
 */
public class Prediction implements Serializable {

    public int faceId;
    public int confidence;
}
