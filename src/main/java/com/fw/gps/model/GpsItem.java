package com.fw.gps.model;

/** Element type of Application's model caches; no member is read anywhere. */
public class GpsItem {
}
