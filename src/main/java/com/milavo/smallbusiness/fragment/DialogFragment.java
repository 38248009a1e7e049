/*
 * Declares an empty class with no fields or methods.
 */
package com.milavo.smallbusiness.fragment;

public class DialogFragment{
}
