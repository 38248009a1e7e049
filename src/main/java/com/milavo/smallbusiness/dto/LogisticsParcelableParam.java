/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.milavo.smallbusiness.dto;

public class LogisticsParcelableParam {
}
