/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.fw.gps.pnkj.model;

public class Placeholder {
}
