package com.dorrevio.itembank.model;

import java.io.Serializable;

/**
 * One video stream of a transcode, as the video info request returns it; the app reads none of its fields.
 */
public class VideoStreamList implements Serializable {
}
