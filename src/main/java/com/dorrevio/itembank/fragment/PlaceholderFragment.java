/*
 * An empty class with no members, fields or behavior.
 */
package com.dorrevio.itembank.fragment;

public class PlaceholderFragment {
}
