/*
 * Declares an empty class with no fields or methods.
 */
package com.elvatix.metro;

public class StationItem
{
}
