/*
 * Declares an empty class that has no fields, methods or behavior.
 */
package com.yy.webgame.runtime.none;

public class Placeholder {
}
