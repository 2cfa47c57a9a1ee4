/*
 * Declares an empty public class with no fields or methods.
 */
package com.lansaro.Activities;

public class CountriesList {

}
