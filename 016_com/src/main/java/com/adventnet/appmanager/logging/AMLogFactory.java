/*
 * Declares an empty public class with no fields or methods.
 */
package com.adventnet.appmanager.logging;

public class AMLogFactory {

}
